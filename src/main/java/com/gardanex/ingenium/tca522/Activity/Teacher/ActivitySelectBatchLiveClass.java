package com.gardanex.ingenium.tca522.Activity.Teacher;

import com.gardanex.ingenium.tca522.Activity.Introduction.BaseActivity;

//the screen a platform card opens (extra id: alpha, beta, zoom or meet) to pick batches for a new live class
public class ActivitySelectBatchLiveClass extends BaseActivity {
}
