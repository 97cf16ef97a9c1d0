/*
 * Holds the icon and title views of one TypeAdapter row, alongside the adapter that owns it.
 */
package com.baidu.netdisk.ui;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
    final TypeAdapter adapter;
    
    ViewHolder(TypeAdapter adapter){
        this.adapter = adapter;
    }
    
    ImageView iconView;
    TextView titleView;
}
