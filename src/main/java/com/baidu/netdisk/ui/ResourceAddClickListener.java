package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.TextView;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.model.resources.FavoriteResource;
import com.baidu.netdisk.provider.resources.ResourcesProviderHelper;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;
import com.baidu.netdisk_ss.R;
import com.baidu.xcloud.netdisk.dialog.DialogHelper;

/**
 * Toggle button for adding a resource to favourites. Each click flips the Boolean kept in the
 * view's tag, then updates the icon and text, and inserts or deletes the provider record for the
 * current account. It also logs statistics and announces the new state for accessibility.
 */
class ResourceAddClickListener implements View.OnClickListener {
    
	final ResourceListAdapter adapter;
	final FavoriteResource resource;
	ResourceAddClickListener(ResourceListAdapter adapter,FavoriteResource resource) {
		this.adapter = adapter;
		this.resource = resource;
	}

    public void onClick(View v) {
        // The tag must already hold a Boolean; a null tag throws on unboxing. Example: a tag of
        // false becomes true, so this click adds the resource.
        boolean is_added = !(Boolean)v.getTag();
        v.setTag(is_added);
        // A new helper is built on every click from the bduss that AccountUtils returns at that
        // moment.
        ResourcesProviderHelper resourceProviderHelper = new ResourcesProviderHelper(AccountUtils.getInstance().getBduss());
        TextView tv = (TextView)v;
        if(is_added) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_resource_added, 0, 0);
            tv.setText(R.string.resource_added);
            resourceProviderHelper.insertResourceRecord(v.getContext(), resource);
            NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Category_Resource_Selected", resource.url);
            DialogHelper.announceAccessibilityText(v.getContext(), v, NetDiskApplication.getInstance().getString(R.string.accessibility_has_added));
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.button_add_resource, 0, 0);
            tv.setText(R.string.resource_add);
            // Removal matches on both the title and the URL of the captured resource.
            resourceProviderHelper.deleteResourceByTitleAndUrl(v.getContext(), resource.title, resource.url);
            // The removal path logs with recordOperation, including the title. The add path logs
            // with updateCount and only the URL.
            NetdiskStatisticsLogForMutilFields.getInstance().recordOperation("Category_Resource_Selected", 
            		resource.url, resource.title);
            DialogHelper.announceAccessibilityText(v.getContext(), v, NetDiskApplication.getInstance().getString(R.string.accessibility_not_added));
        }
    }
}
