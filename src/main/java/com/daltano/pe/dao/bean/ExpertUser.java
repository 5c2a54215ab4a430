/*
 * Read-only expert with id, name and org_id, listed in a wheel picker through IPickerViewData.
 */
package com.daltano.pe.dao.bean;

import com.contrarywind.interfaces.IPickerViewData;

public class ExpertUser implements IPickerViewData {

    private String id;
    private String name;
    private String org_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrg_id() {
        return org_id;
    }

    /**
     * The picker shows each expert by name alone.
     */
    @Override
    public String getPickerViewText() {
        return name;
    }
}
