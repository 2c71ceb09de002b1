/*
 * Both methods mutate their argument instead of returning a value; download attaches a freshly
 * built list.
 */
package test.nga.servlet;

import java.util.ArrayList;
import java.util.Date;

public class TestController {

  public void countup(TestData data) {
    data.setNum(data.getNum() + 1);
  }

  public void download(TestData2 param) {
    ArrayList<TestData> list = new ArrayList<TestData>();
    // Builds 100 records numbered 0 to 99, each copying param's cd and stamped with the current
    // time.
    for (int i = 0; i < 100; i++) {
      TestData data = new TestData();
      data.setNum(i);
      data.setCd(param.getCd());
      data.setDate(new Date());
      list.add(data);
    }
    param.setList(list);
  }
}
