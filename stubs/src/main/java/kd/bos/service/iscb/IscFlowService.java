// Stand-in for the iscb IscFlowService that the platform dispatches to: the saved state (isc_flow_state) of a flow instance.
package kd.bos.service.iscb;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class IscFlowService {
    public Map<String, Object> getState(Object instanceId) {
        DynamicObject state = BusinessDataServiceHelper.loadSingle(instanceId, "isc_flow_state");
        Map<String, Object> result = new HashMap<>();
        result.put("output", state == null ? new HashMap<String, Object>() : state.get("output"));
        return result;
    }
}
