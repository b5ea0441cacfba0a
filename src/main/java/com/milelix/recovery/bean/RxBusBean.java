/*
 * The four constructors each set rxBusType plus zero, one or two payload fields. The rest keep
 * Java defaults (0, 0.0 or null), so a reader must check rxBusType before trusting any payload.
 * score has no constructor and is set only by assigning the public field.
 */
package com.milelix.recovery.bean;

/**
 * Event posted on RxBus. rxBusType picks one of the constants below; the other fields carry the
 * payload of that event type.
 */
public class RxBusBean {

    public static final int LOGIN_SUCCESSFULLY = 1;
    public static final int TYPE_USER_LOGIN = 2;
    public static final int TYPE_USER_LOGOUT = 3;
    public static final int TYPE_MONEY_SUCCESS = 4;
    public static final int TYPE_ACCOUNT_FAILURE = 5;
    public static final int PUSHER_BALANCE = 6;
    public static final int TOKEN_LOCE_EFFICACY = 7;
    public static final int TYPE_OPEN_DOOR = 8;
    public static final int TYPE_GRID_BOARD_CONNECTED = 9;
    public static final int TYPE_GRID_BOARD_ERROR = 10;
    public static final int TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED = 11;
    public static final int TYPE_OPEN_ALL_GRIDS_SUCCESS = 12;
    public static final int TYPE_DISPENSE_BY_AMOUNT = 13;
    public static final int CASH_DISPENSING_SUCCESSFUL = 14;
    public static final int PARTIAL_CASH_DISPENSING = 15;
    public static final int CASH_DISPENSING_FAILED = 16;
    public static final int ACTIVATE_THE_CASH_MACHINE = 17;
    public static final int DISABLE_THE_CASH_MACHINE = 18;
    public static final int CSCH_COLLECTION_MACHINE_MALFUNCTIONING = 19;

    /**
     * Holds one of the values 1 to 19 above; each constant is distinct, so a switch on it can use
     * them as cases.
     */
    public int rxBusType;
    /**
     * Deposited amount for TYPE_MONEY_SUCCESS, note count for TYPE_DISPENSE_BY_AMOUNT.
     */
    public int totalAmount;
    public double score;
    public String logText;
    public int banknote_num;

    public RxBusBean(int rxBusType) {
        this.rxBusType = rxBusType;
    }

    public RxBusBean(int rxBusType, int totalAmount) {
        this.rxBusType = rxBusType;
        this.totalAmount = totalAmount;
    }

    public RxBusBean(int rxBusType, String logText) {
        this.rxBusType = rxBusType;
        this.logText = logText;
    }

    /**
     * Sets logText and banknote_num together and leaves totalAmount at 0.
     */
    public RxBusBean(int rxBusType, String logText, int banknote_num) {
        this.rxBusType = rxBusType;
        this.logText = logText;
        this.banknote_num = banknote_num;
    }

    /**
     * totalAmount is the only field with a getter; the rest are read directly.
     */
    public int getTotalAmount() {
        return totalAmount;
    }
}
