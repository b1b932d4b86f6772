/*
 * Builds a demo form screen: it inflates a layout, attaches a focus listener to the first-name
 * field and a masked text watcher to one EditText, then appends a select, a spinner and a button
 * to the layout's LinearLayout at run time. The radio group's listener receives this activity and
 * that same EditText, and a second watcher with another mask is kept in a package-visible field
 * beside the first. Every lifecycle callback logs its own name under the class's simple name.
 */
package com.brivetor.android.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.norsarix.http.client.AsyncHttpClient;
import com.brivetor.android.sdk.ui.widget.FormEdit;
import com.brivetor.android.sdk.ui.widget.FormSelect;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BrivetorBaseActivity {

    RadioGroup radioGroup;
    RadioButton cnpjRadio;
    /**
     * Attached to the EditText in onCreate; cnpjWatcher is built with a different mask for the
     * same EditText but is not attached there.
     */
    TextWatcher cpfWatcher;
    TextWatcher cnpjWatcher;
    FormEdit firstNameField;
    private static final String[] countries = { "Belgium", "France", "Italy", "Germany",
                "Spain" };
    private List cities = new ArrayList();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	Log.v(getClass().getSimpleName(), "onActivityResult");
	super.onActivityResult(requestCode, resultCode, data);
	// The message joins the two ints with no separator, result code first: resultCode -1 and
	// requestCode 5 give "-15".
	showAlert("onActivityResult", "" + resultCode + requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	Log.v(getClass().getSimpleName(), "onCreate");
	super.onCreate(savedInstanceState);
	setContentView(R.layout.edittext);
	firstNameField = (FormEdit) findViewById(R.id.et_firstname);
	firstNameField.setOnFocusChangeListener(new EditFocusListener(this));
	final EditText cpf = (EditText) findViewById(R.id.txtCPF);
	cpfWatcher = MaskWatcherFactory.create("###.###.###-##", cpf);
	cpf.addTextChangedListener(cpfWatcher);
	cnpjWatcher = MaskWatcherFactory.create("##.###.###/####-##", cpf);
	cnpjRadio = (RadioButton) findViewById(R.id.rdCNPJ);
	radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
	// Registered only after both watchers and cnpjRadio are assigned, so those fields are set by
	// the time a check change can reach the listener.
	radioGroup.setOnCheckedChangeListener(new RadioCheckedListener(this, cpf));
	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		    android.R.layout.simple_dropdown_item_1line, countries);
	FormSelect fs = new FormSelect(this);
	fs.setAdapter(adapter);
	LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
	// One params object is shared by the select, spinner and button, so each is added with full
	// width and its own height.
	LinearLayout.LayoutParams params = AsyncHttpClient.newLinearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	layout.addView(fs, params);
	// The spinner lists these five names in insertion order; the raw List is accepted by the
	// ArrayAdapter constructor.
	cities.add("BEIJING");
	cities.add("SHANGHAI");
	cities.add("SHENZHEN");
	cities.add("FUZHOU");
	cities.add("XIAMEN");
	ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
		    android.R.layout.simple_spinner_item, cities);
	// The closed spinner draws rows with simple_spinner_item, while the opened list uses the
	// dropdown layout set here.
	spinnerAdapter
		    .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	Spinner spinner = new Spinner(this);
	spinner.setAdapter(spinnerAdapter);
	layout.addView(spinner, params);
	Button b = new Button(this);
	b.setText("BUTTON");
	layout.addView(b, params);
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	Log.v(getClass().getSimpleName(), "onDestroy");
    }

    @Override
    protected void onPause() {
	super.onPause();
	Log.v(getClass().getSimpleName(), "onPause");
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	Log.v(getClass().getSimpleName(), "onRestart");
    }

    @Override
    protected void onResume() {
	super.onResume();
	Log.v(getClass().getSimpleName(), "onResume");
    }

    @Override
    protected void onStart() {
	super.onStart();
	Log.v(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onStop() {
	super.onStop();
	Log.v(getClass().getSimpleName(), "onStop");
    }
}
