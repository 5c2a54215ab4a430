/*
 * A province row of the address tree; it implements IPickerViewData, so the picker shows the
 * province name through getPickerViewText.
 */
package com.daltano.pe.dao.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of assets/city.json: [{"name","cityList":[{"name","areaList":[{"name"}]}]}].
 */
public class JsonBean implements IPickerViewData {

    /**
     * Has no getter of its own; it is read only through getPickerViewText.
     */
    private String name;
    private List<CityBean> cityList;

    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * CityBean and AreaBean do not implement IPickerViewData, so of these three types only the
     * province supplies picker text itself.
     */
    public static class CityBean {

        private String name;
        private List<AreaBean> areaList;

        public String getName() {
            return name;
        }

        public List<AreaBean> getAreaList() {
            return areaList;
        }
    }

    public static class AreaBean {

        private String name;

        public String getName() {
            return name;
        }
    }
}
