// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory, written from the project's callers.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Extension plug-ins come from stand-in entity {@code wtbs_extplugin} (casenumber = extension point, classname,
 * enable, seq): the enabled classes of the point that implement the interface, created with their no-arg constructor.
 */
public class WTCPluginProxyFactory {

    public static <T> WTCPluginProxy<T> create(Class<T> pluginInterface, String caseNumber) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtbs_extplugin").queryOriginalArray("id,classname,enable,seq",
                new QFilter[]{new QFilter("casenumber", "=", caseNumber), new QFilter("enable", "=", Boolean.TRUE)});
        List<DynamicObject> sorted = new ArrayList<>(List.of(rows));
        sorted.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
        List<T> plugins = new ArrayList<>(sorted.size());
        for (DynamicObject row : sorted) {
            try {
                Class<?> clazz = Class.forName(row.getString("classname"));
                if (pluginInterface.isAssignableFrom(clazz)) {
                    plugins.add(pluginInterface.cast(clazz.getDeclaredConstructor().newInstance()));
                }
            } catch (ReflectiveOperationException ex) {
                throw new KDBizException("extension plug-in " + row.getString("classname") + ": " + ex);
            }
        }
        return new WTCPluginProxy<>(plugins);
    }
}
