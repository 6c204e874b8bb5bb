/*
 * Stand-in for the kd.bos platform's service calls. The integration flow service runs flows on
 * another server and is not rebuilt here: this records each flow it is asked to start, as
 * {serviceCode, inputs}, and answers its instance id, the flow's place in STARTED_FLOWS counted
 * from 1. No other service is here.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

public class DispatchServiceHelper {
	public static final List<Object[]> STARTED_FLOWS = new ArrayList<>();

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
			Object... paras) {
		if ("isc".equals(cloudId) && "iscb".equals(appId) && "IscFlowService".equals(serviceName)
				&& "start".equals(methodName)) {
			STARTED_FLOWS.add(paras);
			return (long) STARTED_FLOWS.size();
		}
		throw new IllegalStateException(cloudId + "." + appId + "." + serviceName + "." + methodName
				+ " is not deployed here");
	}
}
