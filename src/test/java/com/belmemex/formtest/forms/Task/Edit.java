package com.belmemex.formtest.forms.Task;

import com.belmemex.forms.UIEdit;
import com.belmemex.forms.UIForm;
import com.belmemex.forms.UIFormException;
import com.belmemex.forms.UIInput;
import com.belmemex.forms.events.ApplyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Form class of Task's Edit form: the handlers its body names. Each records its call.
 */
public class Edit extends UIForm {
	/** Bound by name to the control "nameEdit". */
	private UIEdit nameEdit;

	public List calls = new ArrayList();

	public void beforeShow() {
		calls.add("beforeShow");
	}

	public void beforeCancel() {
		calls.add("beforeCancel");
	}

	/** Refuses the name "bad" with a message. */
	public void checkName(ApplyEvent event) throws UIFormException {
		calls.add("checkName:" + event.getControl().getValue());
		if ("bad".equals(event.getControl().getValue())) {
			throw new UIFormException("Name bad is refused");
		}
	}

	public void onSave() {
		calls.add("onSave:" + nameEdit.getValue());
	}

	public void stamp() {
		((UIInput) getControl("doneCheck")).setValue("true");
		calls.add("stamp");
	}
}
