/*
 * Singleton that announces contact-sync events to observers inherited from BaseLogic, each as a
 * LogicParams with type 10000, 10001, 10004 or 10005. onAccountBound stores the current uid as
 * "address_owner". onAddressSyncFinished acts only while that stored owner is still the current
 * account, so a finish event reaches observers only after a bind by the same account.
 */
package com.baidu.netdisk.logic;

import com.baidu.netdisk.account.AccountUtils;
import com.baidu.netdisk.contact.ContactSDKManager;
import com.baidu.netdisk.util.config.ConfigStore;
import com.baidu.netdisk.util.config.ConfigStore2;

public class ContactSyncLogic extends BaseLogic {

    private static final ContactSyncLogic instance = new ContactSyncLogic();
    
    public static ContactSyncLogic getInstance() {
        return instance;
    }
    
    private ContactSyncLogic() {
    }
    
    public void onAddressSyncFinished(boolean success) {
        // Reads the owner saved by onAccountBound; a different current account makes the finish
        // event a silent no-op.
        String currentUid = ConfigStore.getString("address_owner", null);
        if (!AccountUtils.getInstance().isCurrentAccount(currentUid)) {
            return;
        }
        
        // 通讯录同步结束事件
        LogicParams para = new LogicParams(10001);
        // The changed-contacts flag is cleared only on success, while the end time below is
        // recorded either way.
        if (success) {
            ConfigStore.putBoolean("contact_db_changed", false);
            ConfigStore.commit();
        }
        
        long endTime = System.currentTimeMillis();
        ConfigStore2.putLong("address_process_end_time", endTime);
        ConfigStore2.commit();
        
        // The alarm is restarted only when config_address is set to true in ConfigStore2.
        if (ConfigStore2.getBoolean("config_address" ,false)) {
            ContactSDKManager.getInstance().startAlarm();
        }
        
        // Observers read these back with getLong("time") and getBoolean("success").
        para.putLong("time", endTime);
        para.putBoolean("success", success);
        
        notifyObservers(para);
    }
    
    
    public void onAccountBound() {
        
        ConfigStore.putString("address_owner", AccountUtils.getInstance().getUid());
        ConfigStore.commit();
        
        // 账号绑定事件
        LogicParams para = new LogicParams(10000); 
        notifyObservers(para);
    }
    
    public void onAddressSyncStart() {
        // 通讯录同步开始事件
        LogicParams para = new LogicParams(10004);
        notifyObservers(para);
    }
    
    public void onAddressSyncCancel() {
        // 通讯录同步取消事件
        LogicParams para = new LogicParams(10005);
        notifyObservers(para);
    }
}
