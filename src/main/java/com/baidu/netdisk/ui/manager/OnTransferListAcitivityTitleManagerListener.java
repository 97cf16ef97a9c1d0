package com.baidu.netdisk.ui.manager;

/**
 * 监听TransferListAcitivityTitleManager各个按钮的监听事件接口
 */
public interface OnTransferListAcitivityTitleManagerListener
    {
        /**
         * 切换回上一模式
         */
        public abstract void onBack2NormalMode();

        /**
         * 编辑模式选择按钮点击
         *
         * @param isSelectBtnAllSelectedMode=true全选;isSelectBtnAllSelectedMode=false取消全选
         */
        public abstract void onEditModeSelectBtnClick(boolean isSelectBtnAllSelectedMode);

        /**
         * 上传选择卡点击
         */
        public abstract void onUploadButtonClicked();

        /**
         * 下载选择卡点击
         */
        public abstract void onDownloadButtonClicked();
    }
