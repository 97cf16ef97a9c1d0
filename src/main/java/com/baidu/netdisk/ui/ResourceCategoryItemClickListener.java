/*
 * Switches the resource list to a tapped category. It highlights the row, replaces the list loader
 * with one keyed by the item id, logs the category type and asks the presenter to fetch data.
 */
package com.baidu.netdisk.ui;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.netdisk.model.resources.ResourceCategory;
import com.baidu.netdisk.model.resources.ResourceCategoryEnum;
import com.baidu.netdisk.util.NetdiskStatisticsLogForMutilFields;

class ResourceCategoryItemClickListener implements AdapterView.OnItemClickListener{
	final ResourceListActivity activity;
	ResourceCategoryItemClickListener(ResourceListActivity activity) {
		this.activity = activity;
	}
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
        activity.mResourceCategoryListAdapter.setSelection(position);
        // The old loader is destroyed before its id is replaced; otherwise it would stay
        // registered under the previous id.
        activity.getSupportLoaderManager().destroyLoader(activity.resourceListLoaderId);
        // The row id, cast to int, becomes the new loader id.
        activity.resourceListLoaderId = (int)id;
        ResourceCategory category = (ResourceCategory)adapterView.getItemAtPosition(position);
        int categoryType = category.type;
        NetdiskStatisticsLogForMutilFields.getInstance().updateCount("Category_Resource_Click", String.valueOf(category.type));
        activity.initResourceListLoader(categoryType, activity.resourceListLoaderId);
        if(categoryType == ResourceCategoryEnum.VIDEO.getValue()) {
        	activity.mPresenter.loadCategory(ResourceCategoryEnum.fromValue(categoryType));
        } else  {
        	activity.mPresenter.loadCategory(ResourceCategoryEnum.BOOK);
        	activity.mPresenter.loadCategory(ResourceCategoryEnum.IMAGE);
        	activity.mPresenter.loadCategory(ResourceCategoryEnum.MUSIC);
        }
    }
}
