/*
 * Maps the integer status codes 0, 1 and 2 to enum constants and back.
 */
package com.talvetra.lib_im.model;

public enum SnapChatStatus {
    Unknown(0),Normal(1),Burn(2),;
    private int status;
    SnapChatStatus(int s){
        this.status = s;
    }

    public int getValue(){
        return this.status;
    }

    /**
     * Reverse of getValue. Any other code, such as 3, throws IllegalArgumentException rather than
     * falling back to Unknown.
     */
    public static SnapChatStatus value(int status) {
        switch (status) {
            case 0:
                return Unknown;
            case 1:
                return Normal;
            case 2:
                return Burn;
            default:
                throw new IllegalArgumentException("snapchat status " + status + " is invalid");
        }

    }
}
