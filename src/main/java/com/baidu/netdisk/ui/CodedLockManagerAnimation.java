/*
 * An Animation that only stores the activity it was built with.
 */
package com.baidu.netdisk.ui;

import android.view.animation.Animation;

class CodedLockManagerAnimation extends Animation{
    final CodedLockManagerkActivity activity;
    
    CodedLockManagerAnimation(CodedLockManagerkActivity activity){
        this.activity = activity;
    }

    }
