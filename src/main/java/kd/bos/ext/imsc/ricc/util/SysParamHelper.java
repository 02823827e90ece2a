/*
 * Reads one ricc_initconfig record, found by a fixed primary key through the cache-backed single
 * loader. It exposes the packet batch limit, whether an import template is set, and the tip shown
 * when it is not. Each getter calls getParam again rather than keeping the record in a field.
 */
package kd.bos.ext.imsc.ricc.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.imsc.consts.CommonConsts;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Reads the ricc parameter record (ricc_initconfig) that the transfer limits and the import template come from.
 */
public class SysParamHelper {

    /**
     * The manual-selection limit test seeds its ricc_initconfig record under this same id.
     */
    private static final Long PARAM_ID = 1367275628033736704L;
    private static final String RICC_INITCONFIG = "ricc_initconfig";

    private SysParamHelper() {
    }

    /**
     * 单次添加到传输包的数据条数上限
     */
    public static int getPackDataLimit() {
        return getParam().getInt("batchpackcount");
    }

    /**
     * 参数设置中是否已配置导入模板
     */
    public static boolean isOpenImportTemplateId() {
        // Any non-null value in the template field counts as configured; the value itself is not
        // checked.
        return getParam().get(CommonConsts.IMPORT_TEMPLATEID) != null;
    }

    public static String getImportTemplateTips() {
        // The tip is loaded as a localised resource string keyed "SysParamHelper_0" within the
        // module's resource project.
        return ResManager.loadKDString("未配置导入模板，请到实施配置中心【基础设置】->【参数设置】中设置导入模板。", "SysParamHelper_0", CommonConsts.BOS_EXT_IMSC);
    }

    /**
     * Public so that callers can read fields of the record that have no getter here.
     */
    public static DynamicObject getParam() {
        return BusinessDataServiceHelper.loadSingleFromCache(PARAM_ID, RICC_INITCONFIG);
    }
}
