/*
 * Screen that shows the text of a scanned code passed in the 'content' extra. onCreate runs the
 * text through getUrl, which tries the http pattern and then the https one, and stores either the
 * found link or the raw text in code2Tv, along with isUrl. dealMessage reads code2Tv back. A link
 * either opens WebViewActivity, when the value after its last '=' is 'activity&qrcode' or
 * 'charge&qrcode', or goes to a VIEW intent; plain text is copied to the clipboard. A link is
 * acted on at once, while plain text waits for the button.
 */
package com.privitec.police.qrCode.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privitec.police.BaseActivity;
import com.privitec.police.R;
import com.privitec.police.qrCode.BisDealUtil;
import com.privitec.police.toolbar.ToolbarMenuEnum;
import com.privitec.police.webview.WebViewActivity;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeTwoMessage extends BaseActivity implements View.OnClickListener {

	private Button code2Btn;
	private TextView code2Tv;
	/**
	 * Set once in onCreate from getUrl; it decides whether dealMessage opens a link or copies
	 * text.
	 */
	private boolean isUrl;
	private String message;
	private LinearLayout llcode2Tv;
	private static final int QRCODE_REQ_CODE = 6;
	private String qrcodeUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code2meaage);
		initToolbar(getResources().getString(R.string.code2_title), ToolbarMenuEnum.PopupIcon);

		code2Btn = findViewById(R.id.code2_btn);
		code2Tv = findViewById(R.id.code2_tv);
		llcode2Tv = findViewById(R.id.ll_code2_tv);



			if(getIntent() != null){

				Bundle bundle = getIntent().getExtras();

				// Expects the scanned text under the 'content' key.
				message = bundle.getString("content");

				HashMap<String, Object> hashMap = getUrl(message);

				isUrl = (Boolean) hashMap.get("isUrl");

				String text = (String) hashMap.get("message");

				// A link hides the text row and the button, because dealMessage opens it
				// immediately.
				if(isUrl){
					llcode2Tv.setVisibility(View.GONE);
					code2Btn.setVisibility(View.GONE);
					code2Tv.setText(text);
					code2Btn.setText("访问网址");
					// Must run after setText, since dealMessage reads the link back from code2Tv.
					dealMessage();
				}else{
					llcode2Tv.setVisibility(View.VISIBLE);
					code2Btn.setVisibility(View.VISIBLE);
					code2Tv.setText(text);
					code2Btn.setText("复制文本");
				}
				code2Btn.setOnClickListener(this);
			}

		}
	/**
	 * 得到其中的URL链接
	 */
	private HashMap<String, Object> getUrl(String message) {

		HashMap<String, Object> hashMap = new HashMap<String, Object>();

		String http = getHTTP(message);

		// getHTTP returns an empty string when nothing matches, and only then is the https pattern
		// tried; text holding both schemes keeps the http match.
		if(http == null || "".equals(http)){

			http = getHTTPS(message);

			if(http == null || "".equals(http)){

				hashMap.put("isUrl", false);

				hashMap.put("message", message);

			}else{

				hashMap.put("isUrl", true);

				hashMap.put("message", http);
			}

		}else{

			hashMap.put("isUrl", true);

			hashMap.put("message", http);
		}

		return hashMap;

	}

	public static String getHTTP(String text){

		String regExp ="http://[\\S\\.]+[:\\d]?[/\\S]+\\??[\\S=\\S&?]+[^\u4e00-\u9fa5]";

		Pattern pattern = Pattern.compile(regExp);

		Matcher matcher = pattern.matcher(text); 

		StringBuffer sb = new StringBuffer();

		if (matcher.find()) {

			sb.append(matcher.group());
		}

		return sb.toString();
	}
	public static String getHTTPS(String text){

		String regExp ="https://[\\S\\.]+[:\\d]?[/\\S]+\\??[\\S=\\S&?]+[^\u4e00-\u9fa5]";

		Pattern pattern = Pattern.compile(regExp);

		Matcher matcher = pattern.matcher(text); 

		StringBuffer sb = new StringBuffer();

		if (matcher.find()) {

			sb.append(matcher.group());
		}

		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.code2_btn:

			dealMessage();

			break;
		}
	}

	private void dealMessage() {
		if(isUrl){

			String url = code2Tv.getText().toString();

			if(!TextUtils.isEmpty(url)){

				String value = BisDealUtil.obtainValueName(url);

				String urlCls = BisDealUtil.obtainUrlClsName(url);

				boolean isAdapter = false;

				if(!TextUtils.isEmpty(value)){

					if(value.trim().equals("activity&qrcode")||value.trim().equals("charge&qrcode")){

						if(TextUtils.isEmpty(urlCls)){
							return;
						}

						isAdapter = true;

						Intent intent = new Intent(CodeTwoMessage.this, WebViewActivity.class);

						intent.putExtra("url", urlCls);

						startActivity(intent);

						// Closes this screen, so going back from the web page skips it.
						finish();

						url = urlCls;
					}
				}

				// Any other link goes to whichever app handles a VIEW intent for the URI.
				if(!isAdapter){

					Intent intent = new Intent();

					intent.setAction("android.intent.action.VIEW");

					Uri content_url = Uri.parse(url);

					intent.setData(content_url);

					startActivity(intent);
				}
			}

		}else{

			String copyText = code2Tv.getText().toString();

			// Honeycomb and later use android.content.ClipboardManager; older versions use the
			// android.text one.
			if(Build.VERSION.SDK_INT  >=  Build.VERSION_CODES.HONEYCOMB){  

				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
				clipboard.setText(copyText);  

			}else{  

				android.text.ClipboardManager clipboard = (android.text.ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
				clipboard.setText(copyText);    
			}  

			toast("文本已复制");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key closes the screen through finish and consumes the event.
		case KeyEvent.KEYCODE_BACK:
			exitCodeTwoMsg();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitCodeTwoMsg() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}
}
