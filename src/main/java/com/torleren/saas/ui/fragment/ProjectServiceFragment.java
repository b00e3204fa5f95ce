/*
 * Shows a form for a name, a price and an icon, and sends it to the server to add or change a
 * project or a product, chosen by the type code given to the constructor. onCreateView inflates
 * the layout, and onStart fills the fields from the optional project and wires the listeners once.
 * Two text watchers keep canSubmit and the button colour in step with the inputs. Tapping the
 * button parses the price and calls requestMethod, which posts a signed form and, on success, sets
 * RESULTADDPRJ and finishes the activity. Picking an icon opens ChoiceActivity, and onResult puts
 * the name, price and icon back from the returned extras.
 */
package com.torleren.saas.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torleren.saas.R;
import com.torleren.saas.model.CommOrProjectModel;
import com.torleren.saas.model.UserModel;
import com.torleren.saas.network.MyAsyncTask;
import com.torleren.saas.network.SaasServerUrl;
import com.torleren.saas.network.volley.SecretGenerator;
import com.torleren.saas.network.volley.VolleyRequest;
import com.torleren.saas.network.volley.requestInfo.RequestListenerInfo;
import com.torleren.saas.ui.activity.ChoiceActivity;
import com.torleren.saas.ui.activity.ProjectServiceActivity;
import com.torleren.saas.utils.LogUtil;
import com.torleren.saas.utils.PrefUtil;
import com.torleren.saas.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Suppresses the lint check that flags a fragment built through constructors with arguments
 * instead of a Bundle.
 */
@SuppressLint("ValidFragment")
public class ProjectServiceFragment extends BaseFragment {
	private UserModel mUserModel;
	private ImageView iv_project_image;
	private EditText tv_porjectname, tv_projectmoney;
	private TextView iv_determ;
	private LinearLayout select_image;
	private View v;// 布局
	/**
	 * Only the two text watchers and onResult change this flag, and the submit button sends
	 * nothing while it is false.
	 */
	private boolean canSubmit = false;
	private Context mContext;
	private CommOrProjectModel project;
	private int type = -1;// 1 添加项目  2 修改项目  3 添加商品  4 修改商品
	/**
	 * Holds the icon index as text, because it is posted as img_status and read back with
	 * Integer.parseInt, so it must always hold a decimal integer.
	 */
	public String image_type = "0";

	/**
	 * Types 2 and 4 need a non-null project, because the edit watchers and the modify request read
	 * its price, name and id.
	 */
	public ProjectServiceFragment(Context context, int type, CommOrProjectModel project) {
		super(context);
		mContext = context;
		this.type = type;
		this.project = project;
		switch (type) {
		case 1:
			LogUtil.LogE("添加项目");
			break;
		case 2:
			LogUtil.LogE("修改项目");
			break;
		case 3:
			LogUtil.LogE("添加添加商品");
			break;
		case 4:
			LogUtil.LogE("修改商品");
			break;
		}
		LogUtil.LogE("");

	}

	/**
	 * Leaves project null, so it only suits the adding types 1 and 3.
	 */
	public ProjectServiceFragment(Context context, int type) {
		super(context);
		mContext = context;
		this.type = type;
		switch (type) {
		case 1:
			LogUtil.LogE("添加项目");
			break;
		case 2:
			LogUtil.LogE("修改项目");
			break;
		case 3:
			LogUtil.LogE("添加添加商品");
			break;
		case 4:
			LogUtil.LogE("修改商品");
			break;
		}
		LogUtil.LogE("");

	}

	@Override
	public void onStart() {
		// 初始化View
		super.onStart();
		// Only the first start fills the fields and adds the watchers: a return to the screen
		// keeps what was typed.
		if (tv_porjectname == null) {
			// initView reads v, which onCreateView sets, and initListener uses the views initView
			// finds, so the two calls must run in this order.
			initView();
			initListener();
		}
	};

	/** 初始化View **/
	private void initView() {
		// 数据输入框
		tv_porjectname = (EditText) v.findViewById(R.id.tv_porjectname);
		tv_projectmoney = (EditText) v.findViewById(R.id.tv_projectmoney);
		// 项目类型
		iv_project_image = (ImageView) v.findViewById(R.id.iv_project_image);
		iv_determ = (TextView) v.findViewById(R.id.iv_determ);
		select_image = (LinearLayout) v.findViewById(R.id.select_image);
		// With no project the fields start empty and the icon level comes from the default "0".
		// Otherwise the name, price and img_status are copied in, and img_status must parse as an
		// integer.
		if (project == null) {
			tv_porjectname.setText("");
			tv_projectmoney.setText("");
			iv_project_image.getDrawable().setLevel(Integer.parseInt(image_type));
		} else {
			tv_porjectname.setText(project.getProduct_name());
			tv_projectmoney.setText(project.getPrice());
			LogUtil.LogE("user.img_status" + project.getImg_status());
			image_type = project.getImg_status();
			iv_project_image.getDrawable().setLevel(Integer.parseInt(image_type));

		}

	}

	private void initListener() {
		iv_determ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 网络请求数据 **/
				if (canSubmit) {
					LogUtil.LogE("判断金钱操作");
					// "12.5" parses and is sent as 12.5. "abc" shows a toast and leaves dprice at
					// -1, so nothing is sent. "0" parses but fails the check below, so nothing is
					// sent and no message is shown.
					String money = tv_projectmoney.getText().toString();
					float dprice = -1;
					try {
						dprice = Float.parseFloat(money);
					} catch (Exception e) {
						ToastUtil.showShortToast(mContext, "请输入正确的价格！");
					}
					if (dprice > 0) {
						LogUtil.LogE("请求网络操作，金钱：" + dprice + "type:" + type);
						requestMethod(type, dprice);
					}
				}
			}

		});
		// The phone keypad also allows characters that are not numbers, so the price is still
		// checked with parseFloat on submit.
		tv_projectmoney.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_projectmoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// When adding (types 1 and 3), the button turns tetle_color and is enabled once
				// both trimmed fields are non-empty. Otherwise it turns jy_gray and is disabled.
				String projectMoney = tv_projectmoney.getText().toString().trim();
				if (type == 3 | type == 1) {
					if (!projectMoney.isEmpty() && !tv_porjectname.getText().toString().trim().isEmpty()) {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.tetle_color));
						canSubmit = true;
					} else {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.jy_gray));
						canSubmit = false;
					}
				} else {
					// In edit mode this watcher needs the price to differ from the original, while
					// the name watcher needs the name to differ. Whichever field changed last
					// decides canSubmit.
					if (!projectMoney.isEmpty() && !projectMoney.equals(project.getPrice())
							&& !tv_porjectname.getText().toString().trim().isEmpty()) {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.tetle_color));
						canSubmit = true;
					} else {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.jy_gray));
						canSubmit = false;
					}
				}
			}
		});
		tv_porjectname.setSelection(tv_porjectname.getText().length());//让光标在最后一位
		tv_porjectname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String projectName = tv_porjectname.getText().toString().trim();
				if (type == 3 | type == 1) {
					if (!projectName.isEmpty() && !tv_projectmoney.getText().toString().trim().isEmpty()) {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.tetle_color));
						canSubmit = true;
					} else {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.jy_gray));
						canSubmit = false;
					}
				} else {
					// Example: with an original name "A" and price "10", changing the price to
					// "12" enables the button. If the name is then edited and returned to "A",
					// this watcher disables the button again.
					if (!projectName.isEmpty() && !tv_projectmoney.getText().toString().trim().isEmpty()
							&& !projectName.equals(project.getProduct_name())) {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.tetle_color));
						canSubmit = true;
					} else {
						iv_determ.setBackgroundColor(getResources().getColor(R.color.jy_gray));
						canSubmit = false;
					}
				}
			}
		});
		select_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result goes to the hosting activity, not to this fragment, with request code
				// 5. onResult reads extras under the same names as the ones put here.
				Intent intent = new Intent(mContext, ChoiceActivity.class);
				intent.putExtra("title", "选择图标");
				intent.putExtra("type", 1);
				intent.putExtra("item", Integer.parseInt(image_type));
				intent.putExtra("projectName", tv_porjectname.getText().toString().trim());
				intent.putExtra("projectMoney", tv_projectmoney.getText().toString().trim());
				getActivity().startActivityForResult(intent,
						5);
			}

		});
	}

	/**
	 * The view is inflated without being attached, and it is kept in v for initView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 添加布局
		v = inflater.inflate(R.layout.item_projectservice, container, false);
		return v;
	}

	/**
	 * Reads the saved user again on each submit, so the current session_id is sent. Types 1 and 3
	 * post to the add URL and any other type posts to the modify URL.
	 */
	private void requestMethod(int type, float dprice) {
		mUserModel = PrefUtil.getInstance(mContext).getUserInfo();
		// 添加 修改  服务
		if (type == 1 || type == 3) {
			HashMap<String, String> body = new HashMap<>();
			body.put("session_id", mUserModel.getSession_id());
			body.put("product_name", tv_porjectname.getText().toString().trim());
			body.put("dprice", dprice + "");
			body.put("img_status", image_type);
			// flag tells the server whether a project (0) or a product (1) is being added.
			if (type == 1) {
				body.put("flag", "0");
			} else {
				body.put("flag", "1");
			}
			// The sign is computed from the map only after every other field is put, so a field
			// added after this line would not be passed to getSecretKey.
			body.put("sign", SecretGenerator.getSecretKey(body));
			// mContext is cast to Activity here and in the callbacks, so the context given to the
			// constructor must be an Activity.
			VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTADDPROJECTADDCOMM, body, 
					new RequestListenerInfo((Activity) mContext) {

						@Override
						protected void onAnalysis(JSONObject response, boolean modelSuccess) {
							// Inside the callback, type is the method parameter, which has the
							// same value as the field. Both branches set RESULTADDPRJ and differ
							// only in the toast text.
							if (modelSuccess) {
								LogUtil.LogE("添加功能执行" + response.toString());
								if (type == 1) {
									ToastUtil.showShortToast(mContext, "添加项目成功！");
									getActivity().setResult(ProjectServiceActivity.RESULTADDPRJ);
								} else {
									ToastUtil.showShortToast(mContext, "添加商品成功！");
									getActivity().setResult(ProjectServiceActivity.RESULTADDPRJ);
								}
								getActivity().finish();
							} else {
								ToastUtil.showShortToast(mContext, "保存失败!");
							}
						}

					});

		} else {
			// This branch sends the name under fwname and identifies the record by
			// project.getId().
			HashMap<String, String> body = new HashMap<>();
			body.put("session_id", mUserModel.getSession_id());
			body.put("fwname", tv_porjectname.getText().toString().trim());
			body.put("dprice", dprice + "");
			body.put("product_id", project.getId());
			body.put("img_status", image_type);
			body.put("sign", SecretGenerator.getSecretKey(body));
			VolleyRequest.getInstance(mContext).jsonPoastRequest(SaasServerUrl.POSTMODIFYPROJECTADDCOMM, body, 
					new RequestListenerInfo((Activity) mContext) {
						@Override
						protected void onAnalysis(JSONObject response, boolean modelSuccess) {
							// On success the host activity gets RESULTADDPRJ with no toast and is
							// finished. On failure only a toast is shown and the form stays open.
							if (modelSuccess) {
								if (type == 1) {
									((Activity) mContext).setResult(ProjectServiceActivity.RESULTADDPRJ);
								} else {
									((Activity) mContext).setResult(ProjectServiceActivity.RESULTADDPRJ);
								}
								((Activity) mContext).finish();
							} else {
								ToastUtil.showShortToast(mContext, "保存失败！");
							}

						}

					});
		}
	}

	/**
	 * The intent must carry extras. If "item" is missing, getInt gives 0, which selects the first
	 * icon level.
	 */
	public void onResult(Intent intent) {
		Bundle data = intent.getExtras();
		final String projectName = data.getString("projectName");
		final String projectMoney = data.getString("projectMoney");
		final int item = data.getInt("item");
		new MyAsyncTask(getActivity(), false) {
			@Override
			protected void onPreExecute(Object... obj) {

			}

			@Override
			protected void doInBackground(Object... obj) {
					// Waits 300 ms in doInBackground before onUIThread updates the views.
					SystemClock.sleep(300);
			}

			@Override
			protected void onUIThread(Object... obj) {
				iv_project_image.getDrawable().setLevel(item);
				// The index is stored back as text so that a later parseInt and the img_status
				// field stay consistent.
				image_type = item + "";
				// Setting the texts fires both watchers. canSubmit and the colour are forced afterwards,
				// so the button ends up enabled even when a field is empty or unchanged.
				tv_porjectname.setText(projectName);
				tv_projectmoney.setText(projectMoney);
				iv_determ.setBackgroundColor(getResources().getColor(R.color.tetle_color));
				canSubmit = true;
			}
		};
	}
}
