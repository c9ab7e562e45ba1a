/*
 * Device-type tree node mapped to the devtype table, holding a parent id, code and child count,
 * with a parent lookup that goes through a small static cache shared by all instances.
 */
package com.ellaria.estate.bean;

import android.util.SparseArray;

import com.ellaria.bean.EntityBase;
import com.ellaria.bean.NameEntity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "devtype")
public class DevType extends NameEntity {
    @Column(name = "parent_id")
    private int parent_id;

    @Column(name = "code")
    private String code;

    //子节点数量
    @Column(name = "child_count")
    private int child_count;

    public DevType(){

    }

    //父节点
    public int getParent_id(){
        return parent_id;
    }

    public void setParent_id(
            int parent_id){
        this.parent_id = parent_id;
    }

    public String getCode(){
        return code;
    }

    public void setCode(String code){
        this.code = code;
    }

    public int getChild_count(){
        return child_count;
    }

    public void setChild_count(
            int child_count){
        this.child_count = child_count;
    }

    private static SparseArray<DevType> parentCache;
    //获取父节点
    public DevType getParent(){
        if(parentCache == null)
            parentCache = new SparseArray<DevType>();
        DevType obj = parentCache.get(parent_id);
        // A missing parent is stored as null, which get cannot tell apart from an absent key, so
        // it is queried again next time.
        if(obj == null){
            obj = EntityBase.findInstance(DevType.class,parent_id);
            // The cap trims once the cache holds more than 32 entries. SparseArray orders by key,
            // so index 0 is the smallest parent id, not the oldest entry.
            if(parentCache.size()>32)
                parentCache.removeAt(0);
            parentCache.put(parent_id, obj);
        }
        return obj;
    }
    /**
     * 获取巡检设备列表（当前返回空列表）
     * @return
     */
    public static List<DevType> getTaskEquipments() {
        List<DevType> list = new ArrayList<DevType>();
       
        return list;
    }

}
