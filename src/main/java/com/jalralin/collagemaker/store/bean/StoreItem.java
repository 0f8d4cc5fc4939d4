/*
 * Fields shared by all store item kinds, filled in by each subclass's parse method, plus a check
 * that activeType equals 1.
 */
package com.jalralin.collagemaker.store.bean;

public abstract class StoreItem {
    public int count;
    public int startVersion;
    public String packageName;
    public SalePage salePage;
    public String iconUrl;
    public String packageId;
    public int activeType;
    public int orderInTab;
    public String unlockIconUrl;
    public boolean showInTab;
    public int order;
    public int typeCode;
    public long updateTime;
    public String packageUrl;
    /**
     * Raw JSON text that the item was parsed from.
     */
    public String json;


    public final boolean isActive() {
        boolean active = this.activeType == 1;
        return active;
    }
}
