/*
 * Pairs a payload of any type with an account-screen category, so one list can hold entries of
 * mixed kinds.
 */
package com.weldaza.fma.model.views;

import java.util.ArrayList;
import java.util.List;

public class MyAccountItem<T> {


    public enum MyAccountType {
        AccountService,
        ClientInfo,
        BalanceInfo
    }


    private MyAccountType type;

    private T data;

    public MyAccountType getType() {
        return type;
    }
    public void setType(MyAccountType type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }
    public void setData(T data) {
        this.data = data;
    }

    /**
     * Wraps each element with the same category, in the original order. An empty input gives an
     * empty list, and a null list throws on iteration.
     */
    public static <T> List<MyAccountItem<?>> createList(List<T> items, MyAccountType type) {
        List<MyAccountItem<?>> list = new ArrayList();

        for (T item : items) {
            // Raw types let an item of type T be stored into the wildcard-typed list.
            MyAccountItem myAccountItem = new MyAccountItem();
            myAccountItem.setData(item);
            myAccountItem.setType(type);

            list.add(myAccountItem);
        }

        return list;
    }
}
