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

    public FormRequest(PageLoader loader, String s, String method, String contentType) {
	super();
	this.loader = loader;
	// url is the HTML-decoded form of s, while the default task keeps s as given.
	this.url = TextUtil.decodeHtml(s, false);
	this.method = method;
	defaultField = new Task("form", Task.TYPE_FORM, s, this);
	if (contentType != null) {
	    this.contentType = contentType;
	}

	fields = new Vector();
    }

    /*
     * Builds the parameters from the form fields and sends the request
     */
    private void submit(TextAreaTarget task) {
	byte xtype;
	String name, value;
	String str;
	Vector params = new Vector();
	TextAreaTarget field;

	for (int i = 0; i < fields.size(); i++) {
	    field = (TextAreaTarget) fields.elementAt(i);
	    name = field.getName();
	    // Unnamed fields are never sent.
	    if (name == null) {
		continue;
	    }
	    xtype = field.getType();
	    // types 2-4 are sent only when checked
	    if (xtype == 2 || xtype == 3 || xtype == 4) {
		if (!field.isChecked()) {
		    continue;
		}
	    }
	    // types 6-8 are sent only by the field that submits
	    if (xtype == 6 || xtype == 7 || xtype == 8) {
		if (task != field) {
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

	str = "";
	for (int i = 0; i < params.size(); i++) {
	    // Here value holds the field name and name holds its value, so each pair is written as
	    // name=value, e.g. q=abc&page=2.
	    value = ((String[]) params.elementAt(i))[0];
	    name = ((String[]) params.elementAt(i))[1];
	    str += TextUtil.urlEncode(value) + "=" + TextUtil.urlEncode(name) + "&";
	}
	byte[] body = null;
	Hashtable headers = null;
	String target = url;
	if (str.length() > 0) {
	    // Drops the trailing &. With no pairs, the url is requested unchanged, with no body or
	    // headers.
	    str = str.substring(0, str.length() - 1);
	    // POST sends the pairs as the body with the stored content type. Any other method appends
	    // them to a copy of url with ? or &, depending on whether a query string is already there.
	    if (method.equals(HttpConstants.METHOD_POST)) {
		body = str.getBytes();
		headers = new Hashtable();
		headers.put("content-type", contentType);
	    } else {
		if (url.indexOf("?") != -1) {
		    target += "&" + str;
		} else {
		    target += "?" + str;
		}
	    }
	}

	loader.navigate(target, method, headers, body);
    }

    /*
     * Called when a form field is activated
     */
    @Override
    public final void onSelected(NamedValue ft, Widget ti) {
	TextAreaTarget tt = (TextAreaTarget) ti;

	if (ft instanceof Task) {
	    Task t = (Task) ft;

	    // Finished tasks ignore activation. Type 1 opens the text editor activity for request code
	    // 1 and registers the field as its owner. Type 6 submits unless a listener takes over.
	    if (!(t.isDone())) {
		byte b = tt.getType();

		if (b == 1) {
		    Activity activity = AComic2.getActivity();
		    Intent intent = new Intent();
		    intent.setClass(AComic2.getAppContext(), TextArea.class);

		    activity.startActivityForResult(intent, 1);

		    TextArea.setOwner(tt);
		} else if (b == 6) {
		    if (listener != null) {
			listener.onSelected(t, tt);
		    } else {
			submit(tt);
		    }
		}
	    }
	}
    }

    public final void addField(TextAreaTarget tt) {
	// Type 9 fields get no task or callback but are still stored, so they are still sent when
	// named.
	if (tt.getType() != 9) {
	    if (customField != null) {
		tt.setTask(customField);
	    } else {
		tt.setTask(defaultField);
	    }
	    tt.setCallback(this);
	}
	fields.addElement(tt);
    }

}
