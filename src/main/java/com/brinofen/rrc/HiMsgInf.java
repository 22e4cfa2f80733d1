/*
 * Holds one parsed message; isEmpty means any part is missing, isNull means all are.
 */
package com.brinofen.rrc;

class HiMsgInf {
    String code;
    String info;
    String codeName;

    boolean isEmpty() {
        return code==null || info == null || codeName == null;
    }

    boolean isNull() {
        return code == null && info == null && codeName == null;
    }
}
