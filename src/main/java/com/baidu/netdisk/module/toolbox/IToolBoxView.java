package com.baidu.netdisk.module.toolbox;

import com.baidu.netdisk.ui.view.IView;

/**
 * The toolbox screen (plugins and strengthen apps pages), as its presenters see it.
 */
public interface IToolBoxView extends IView {
}
