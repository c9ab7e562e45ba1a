/*
 * Item definition for a device type, mapped to the dev_type_item table, with its kind, reference,
 * minimum and maximum values, unit, flags and normal/abnormal titles. Two static SparseArray
 * caches sit beside the row data. One maps type ids to their parent DevType. The other maps item
 * ids to DevTypeItem rows; getDevTypeItem fills it one at a time, getDataMap fills it all at once,
 * and clearCache empties it.
 */
package com.ellaria.estate.bean;

import android.util.SparseArray;

import com.ellaria.bean.EntityBase;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "dev_type_item")
public class DevTypeItem extends EntityBase {

    @Column(name = "name")
    private String name;

    @Column(name = "type_id")
    private int type_id;

    /**
     * This Short wrapper, like the flag and period columns, can be null, and its getter then
     * returns null, so callers that unbox must check first.
     */
    @Column(name = "kind")
    private Short kind;

    @Column(name = "reference")
    private String reference;

    /**
     * The bounds are kept as text, as stored, and are not parsed here.
     */
    @Column(name = "minval")
    private String minval;

    @Column(name = "maxval")
    private String maxval;

    @Column(name = "unit")
    private String unit;

    @Column(name = "is_valid")
    private Short is_valid;

    @Column(name = "is_snap")
    private Short is_snap;

    @Column(name = "period_type")
    private Short period_type;

    @Column(name = "update_time")
    private int update_time;

    @Column(name = "normal_title")
    private String normal_title;

    @Column(name = "abnormal_title")
    private String abnormal_title;

    @Column(name = "kind_group_text")
    private String kind_group_text;

    @Column(name = "kind_master_text")
    private String kind_master_text;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public Short getKind() {
        return kind;
    }

    public void setKind(Short kind) {
        this.kind = kind;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getMinval() {
        return minval;
    }

    public void setMinval(String minval) {
        this.minval = minval;
    }

    public String getMaxval() {
        return maxval;
    }

    public void setMaxval(String maxval) {
        this.maxval = maxval;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Short getIs_valid() {
        return is_valid;
    }

    public void setIs_valid(Short is_valid) {
        this.is_valid = is_valid;
    }

    public Short getIs_snap() {
        return is_snap;
    }

    public void setIs_snap(Short is_snap) {
        this.is_snap = is_snap;
    }

    public Short getPeriod_type() {
        return period_type;
    }

    public void setPeriod_type(Short period_type) {
        this.period_type = period_type;
    }

    public String getNormal_title() {
        return normal_title;
    }

    public void setNormal_title(String normal_title) {
        this.normal_title = normal_title;
    }
    
    public String getAbnormal_title() {
        return abnormal_title;
    }

    public void setAbnormal_title(String abnormal_title) {
        this.abnormal_title = abnormal_title;
    }

    public String getKind_group_text(){
    	return kind_group_text;
    }
    
    public void setKind_group_text(String kind_group_text) {
        this.kind_group_text = kind_group_text;
    }
    
    public String getKind_master_text(){
    	return kind_master_text;
    }
    
    public void setKind_master_text(String text) {
        this.kind_master_text = text;
    }
    
    
    public int getUpdate_time(){
        return update_time;
    }

    public void setUpdate_time(
            int update_time){
        this.update_time = update_time;
    }

    //获取父节点
    public DevType getParent(){
        if(parentCache == null)
            parentCache = new SparseArray<DevType>();
        // Keyed by type_id and held in this class's own parent cache, separate from the one in
        // DevType. When it holds more than 32 entries, removeAt(0) drops the smallest key.
        DevType obj = parentCache.get(type_id);
        if(obj == null){
            obj = findInstance(DevType.class,type_id);
            if(parentCache.size()>32)
                parentCache.removeAt(0);
            parentCache.put(type_id, obj);
        }
        return obj;
    }

    private static SparseArray<DevType> parentCache;
    /**
     * Unlike the parent cache, this one has no size cap, and entries stay until clearCache is
     * called.
     */
    private static SparseArray<DevTypeItem> mEquipmentListCache = new SparseArray<DevTypeItem>();
    
    
    public static DevTypeItem getDevTypeItem(int id){
        DevTypeItem obj = mEquipmentListCache.get(id);
        if(obj == null){
            // A null result is stored too but reads back as a miss, so an unknown id is queried
            // each time.
            obj = findInstance(DevTypeItem.class,id);
            mEquipmentListCache.put(id, obj);
        }
        return obj;
    }
    
    /**
     * Merges every row into the cache and returns the cache object itself. A caller's map
     * therefore changes with later lookups and is emptied by clearCache. Rows no longer in the
     * table are not evicted.
     */
    public static SparseArray<DevTypeItem> getDataMap(){
        List<DevTypeItem> list = EntityBase.findAllInstances(DevTypeItem.class);
        DevTypeItem item =null;
        for(int i=0;i<list.size();i++){
        	item = list.get(i);
        	mEquipmentListCache.put(item.getId(), item);
        }
        return  mEquipmentListCache;
    }

    public static void clearCache(){
        mEquipmentListCache.clear();
    }
}
