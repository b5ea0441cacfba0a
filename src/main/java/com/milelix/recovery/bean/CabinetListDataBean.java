/*
 * Holds one cabinet list reply: the cells and a nested MachineCate that carries only a name.
 * getList returns the stored list itself, so a caller that sorts it in place changes this object.
 */
package com.milelix.recovery.bean;

import java.util.List;

public class CabinetListDataBean {

    private List<CabinetBean> list;
    /**
     * Its name ("16A", "25" or "16B") selects the grid layout.
     */
    private MachineCate machine_cate;

    public List<CabinetBean> getList() {
        return list;
    }

    public void setList(List<CabinetBean> list) {
        this.list = list;
    }

    public MachineCate getMachine_cate() {
        return machine_cate;
    }

    public void setMachine_cate(MachineCate machine_cate) {
        this.machine_cate = machine_cate;
    }

    /**
     * Keeps the category as an object with a single name field.
     */
    public static class MachineCate {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
