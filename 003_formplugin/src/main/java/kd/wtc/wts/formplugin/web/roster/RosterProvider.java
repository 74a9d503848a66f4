/*
 * A list data provider that keeps a reference to the list page's cache, which a fluent setter can
 * replace. getData defers to the base provider's paging.
 */
package kd.wtc.wts.formplugin.web.roster;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IPageCache;
import kd.bos.mvc.list.ListDataProvider;

public class RosterProvider extends ListDataProvider {

    private IPageCache pageCache;

    public RosterProvider(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        return super.getData(start, limit);
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public RosterProvider setPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
        return this;
    }
}
