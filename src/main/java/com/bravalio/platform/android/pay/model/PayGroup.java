package com.bravalio.platform.android.pay.model;

import java.util.ArrayList;

/**
 * One entry of the pay method list, as the get_pay_methods reply gives it: a group code (also the
 * name of the group's icon), the region the group belongs to and the group's pay methods. A group
 * with one method is shown as that method; a group with several is shown by its own icon.
 */
public class PayGroup {
    private String groupCode = "";
    private String regionCode = "";
    private ArrayList<PayMethod> methods = new ArrayList<PayMethod>();

    public PayGroup(String groupCode, String regionCode, ArrayList<PayMethod> methods) {
        this.groupCode = groupCode;
        this.regionCode = regionCode;
        this.methods = methods;
    }

    public String getGroupCode() {
        return groupCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public ArrayList<PayMethod> getMethods() {
        return methods;
    }
}
