package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.ObjectId;

/**
 * Value holder whose fields mirror WebApplication's property keys, plus the
 * GlobalSpaceInfo end of NestedApplication.
 */
public class WebApplicationVO extends AObjectVO {
	public String appWarPath;
	public String contextName;
	public ObjectId gsByNestedApplication__id;
	public GlobalSpaceInfoVO gsByNestedApplication;
}
