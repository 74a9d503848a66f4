// Stand-in for Kingdee Cosmic kd.bos.form.TipsSupport, written from the project's callers.
package kd.bos.form;

import kd.bos.entity.Tips;

public interface TipsSupport {
    void addTips(Tips tips);
}
