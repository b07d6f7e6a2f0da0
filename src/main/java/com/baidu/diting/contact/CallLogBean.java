/*
 * Holds one call-log entry as plain mutable state: call type, number, name, location, duration,
 * status and SIM slot, each read and written through its own getter and setter with no checks or
 * conversion.
 */
package com.baidu.diting.contact;

public class CallLogBean {
    /**
     * Until a setter runs, the int fields read as 0 and the string fields as null; any value,
     * including a negative one or null, is stored as given.
     */
    private int type;
    private String number;
    private String name;
    private String location;
    private int duration;
    private int status;
    private int simSlot;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSimSlot() {
        return simSlot;
    }

    public void setSimSlot(int simSlot) {
        this.simSlot = simSlot;
    }

}
