/*
 * Inflates a banner layout and fills its name and icon with the host app's label and icon from
 * PackageManager. Callers attach the root view and put their own content into the inner container.
 */
package cn.alletia.adsdk.demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AppInfoView {

	private ViewGroup rootView;
	private FrameLayout container;
	private Context context;

	public AppInfoView(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		// The null check means inflation and lookup run only once per instance, so a repeat call
		// keeps the same views.
		if (this.rootView == null) {
			// Inflated with a null parent, so the root is not attached anywhere and the caller
			// must add getRootView() to a parent itself.
			this.rootView = (ViewGroup)LayoutInflater.from(this.context).inflate(R.layout.iax_demo_app_banner, null);
			this.container = rootView.findViewById(R.id.iax_demo_app_banner_container);
			ImageView icon = rootView.findViewById(R.id.iax_demo_app_banner_icon_view);
			TextView name = rootView.findViewById(R.id.iax_demo_app_banner_name_view);
			// Any Throwable from the label or icon lookup is swallowed, leaving the text and icon
			// as the layout defines them.
			try {
				ApplicationInfo appInfo = context.getApplicationInfo();
				PackageManager packageManager = context.getPackageManager();
		        CharSequence label = packageManager.getApplicationLabel(appInfo);
				Drawable appIcon = packageManager.getApplicationIcon(appInfo);
				name.setText(label);
				icon.setBackgroundDrawable(appIcon);
			} catch (Throwable ignore) {}
		}
	}

	public ViewGroup getContainer() {
		return container;
	}

	public ViewGroup getRootView() {
		return rootView;
	}

}
