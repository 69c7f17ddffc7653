/*
 * Plain holder for one notification row: a message, a timestamp kept as a string, and a seen value
 * kept as an int.
 */
package com.weldevel.app.models.db_tables;

public class Notification
{

    String notify_msg;

    String time_stamp;

    public String getNotify_msg() {
        return notify_msg;
    }

    public void setNotify_msg(String notify_msg) {
        this.notify_msg = notify_msg;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public int getSeen() {
        return seen;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    int seen;

    /**
     * The empty constructor leaves both strings null and seen at 0, so the values have to be
     * supplied through the setters.
     */
    public Notification()
    {

    }

    public Notification(String notify_msg,String time_stamp,int seen)
    {

        this.notify_msg=notify_msg;
        this.time_stamp=time_stamp;
        this.seen=seen;
    }
}
