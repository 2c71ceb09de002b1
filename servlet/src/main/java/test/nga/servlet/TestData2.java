package test.nga.servlet;

import java.util.List;

/**
 * The bean of TestController's download: the code asked for and the lines made for it.
 */
public class TestData2 {

    private String cd;
    private List<TestData> list;

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public List<TestData> getList() {
        return list;
    }

    public void setList(List<TestData> list) {
        this.list = list;
    }
}
