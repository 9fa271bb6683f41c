package com.DraviVik;

import android.app.Activity;
import android.content.Intent;

import com.MelteVex.AComic2;

import com.PRIDARA.HttpConstants;
import com.PRIDARA.NamedValue;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Collects form fields and turns them into one navigation request through the page loader.
 */
public final class FormRequest implements Marker2, SelectListener {
    private PageLoader loader;
    private String method = "get";
    private String contentType = "application/x-www-form-urlencoded";
    private String url;
    private Vector fields;
    private Task customField = null;
    private Task defaultField;
    private ScrollPanel window = null;
    private SelectListener listener = null;

    public FormRequest(PageLoader loader, String action, String method, String contentType) {
	super();
	this.loader = loader;
	// url is the HTML-decoded form of action, while the default task keeps action as given.
	this.url = TextUtil.decodeHtml(action, false);
	this.method = method;
	defaultField = new Task("form", Task.TYPE_FORM, action, this);
	if (contentType != null) {
	    this.contentType = contentType;
	}

	fields = new Vector();
    }

    /*
     * Builds the parameters from the form fields and sends the request
     */
    private void submit(TextAreaTarget submitter) {
	byte type;
	String name, value;
	String query;
	Vector params = new Vector();
	TextAreaTarget field;

	for (int i = 0; i < fields.size(); i++) {
	    field = (TextAreaTarget) fields.elementAt(i);
	    name = field.getName();
	    // Unnamed fields are never sent.
	    if (name == null) {
		continue;
	    }
	    type = field.getType();
	    // types 2-4 are sent only when checked
	    if (type == 2 || type == 3 || type == 4) {
		if (!field.isChecked()) {
		    continue;
		}
	    }
	    // types 6-8 are sent only by the field that submits
	    if (type == 6 || type == 7 || type == 8) {
		if (submitter != field) {
		    continue;
		}
	    }
	    value = field.getValue();
	    // A null value is sent as an empty string, so the name still appears as name=.
	    if (value == null) {
		value = "";
	    }

	    params.addElement(new String[] { name, value });
	}

	query = "";
	for (int i = 0; i < params.size(); i++) {
	    // Each pair is written as name=value, e.g. q=abc&page=2.
	    name = ((String[]) params.elementAt(i))[0];
	    value = ((String[]) params.elementAt(i))[1];
	    query += TextUtil.urlEncode(name) + "=" + TextUtil.urlEncode(value) + "&";
	}
	byte[] body = null;
	Hashtable headers = null;
	String target = url;
	if (query.length() > 0) {
	    // Drops the trailing &. With no pairs, the url is requested unchanged, with no body or
	    // headers.
	    query = query.substring(0, query.length() - 1);
	    // POST sends the pairs as the body with the stored content type. Any other method appends
	    // them to a copy of url with ? or &, depending on whether a query string is already there.
	    if (method.equals(HttpConstants.METHOD_POST)) {
		body = query.getBytes();
		headers = new Hashtable();
		headers.put("content-type", contentType);
	    } else {
		if (url.indexOf("?") != -1) {
		    target += "&" + query;
		} else {
		    target += "?" + query;
		}
	    }
	}

	loader.navigate(target, method, headers, body);
    }

    /*
     * Called when a form field is activated
     */
    @Override
    public final void onSelected(NamedValue info, Widget source) {
	TextAreaTarget field = (TextAreaTarget) source;

	if (info instanceof Task) {
	    Task task = (Task) info;

	    // Finished tasks ignore activation. Type 1 opens the text editor activity for request code
	    // 1 and registers the field as its owner. Type 6 submits unless a listener takes over.
	    if (!(task.isDone())) {
		byte type = field.getType();

		if (type == 1) {
		    Activity activity = AComic2.getActivity();
		    Intent intent = new Intent();
		    intent.setClass(AComic2.getAppContext(), TextArea.class);

		    activity.startActivityForResult(intent, 1);

		    TextArea.setOwner(field);
		} else if (type == 6) {
		    if (listener != null) {
			listener.onSelected(task, field);
		    } else {
			submit(field);
		    }
		}
	    }
	}
    }

    public final void addField(TextAreaTarget field) {
	// Type 9 fields get no task or callback but are still stored, so they are still sent when
	// named.
	if (field.getType() != 9) {
	    if (customField != null) {
		field.setTask(customField);
	    } else {
		field.setTask(defaultField);
	    }
	    field.setCallback(this);
	}
	fields.addElement(field);
    }

}
