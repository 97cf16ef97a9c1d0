package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.view.IView;

/**
 * The toolbox page of strengthen (recommended) app types, as its presenters see it.
 */
public interface IStrengthenBoxView extends IView {
}
