package test.nga.servlet;

import java.util.Date;

/**
 * The bean of TestController's countup, and one line of its download.
 */
public class TestData {

    private int num;
    private String cd;
    private Date date;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
