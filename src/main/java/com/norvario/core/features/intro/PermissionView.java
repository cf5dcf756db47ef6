/*
 * Builds the intro screen's permission list from a set of features and lets the user request the
 * permissions each entry names. execute(objects) keeps only features whose type is in a fixed set,
 * merges features of the same type into one FeaturePermissionModel, and hands the models to a
 * BaseAdapter bound to the feature_permissions RecyclerView. Each row's click handler turns its
 * permission names into integer codes and passes them to the permission coordinator on mAct. The
 * intro_permissions layout must already be inflated when execute runs, since the RecyclerView is
 * looked up from it.
 */
package com.norvario.core.features.intro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.models.FeaturePermissionModel;
import com.norvario.core.transactions.ValueDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Receives the feature list through ValueDelegate.execute(objects); the no-argument execute does
 * nothing.
 */
public class PermissionView extends BaseView implements ValueDelegate<Vector<FeatureObject>>
{

	public PermissionView(Context context)
	{
		super(context);
	}

	public PermissionView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PermissionView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public PermissionView(Context context, boolean inflate)
	{
		super(context, inflate);
	}

	public PermissionView(Context context, AttributeSet attrs, boolean inflate)
	{
		super(context, attrs, inflate);
	}

	public PermissionView(Context context, AttributeSet attrs, int defStyleAttr, boolean inflate)
	{
		super(context, attrs, defStyleAttr, inflate);
	}

	@Override
	public void execute(Vector<FeatureObject> objects)
	{
		OCVLog.i("OCV - Information", "Executing feature permissions builder...");

		RecyclerView recyclerView = findViewById(R.id.feature_permissions);
		// Only these type codes get a row; a feature of any other type is dropped without trace.
		Vector<String> types = new Vector<>(Arrays.asList("1", "4", "5", "7", "9", "13", "14", "29"));

		Vector<FeaturePermissionModel> models = new Vector<>();

		// Models are kept in order of first appearance. Example: features (4, "Map A"), (4, "Map
		// B"), (2, "X") yield one model of type 4 with features "Map A, Map B", and type 2 is
		// skipped.
		for (FeatureObject object : objects)
		{
			if (types.contains(object.getType()))
			{
				boolean added = false;
				//Do a lookup for this key (type)
				for (FeaturePermissionModel model : models)
				{
					// Each type has at most one model, because a new one is added only when no
					// match was found, so this matches at most once.
					if (model.getType().equals(object.getType()))
					{
						//Append this features name to the list
						String features = model.getFeatures();
						//Append to existing data
						features += ", " + object.getTitle();
						model.setFeatures(features);

						added = true;
					}
				}

				// First feature of its type: the switch sets title, permission names and
				// description, and setFeatures then starts the list with this feature's title.
				if (!added)
				{
					FeaturePermissionModel model = new FeaturePermissionModel();
					model.setType(object.getType());

					// The permission strings are names separated by a comma and a space; the click
					// handler below splits on exactly ", " and recognises only the names used
					// here.
					switch(model.getType())
					{
						case "13": //Emergency Plan
							model.setTitle("Emergency Plan");
							model.setPermissions("Contacts, Storage, Call, Gallery, Camera");
							model.setDescription(mAct.getString(R.string.eplan_permission_description));
							break;

						case "4": //Map
							model.setTitle("Map");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.map_permission_description));
							break;

						case "29": //Tag along
							model.setTitle("Tag Along");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.tagalong_permission));
							break;

						case "5":
							model.setTitle("Form");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.form_permission));
							break;

						case "14": //Map
							model.setTitle("Sex Offenders");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.map_permission_description));
							break;

						case "1": //Contacts activity
							model.setTitle("Contacts");
							model.setPermissions("Contacts, Call");
							model.setDescription(mAct.getString(R.string.contact_permission_description));
							break;

						case "9": //Weather
							model.setTitle("Weather");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.weather_permission_description));
							break;

						case "7": //Where am i
							model.setTitle("Where Am I?");
							model.setPermissions("Location");
							model.setDescription(mAct.getString(R.string.where_am_I_permission));
							break;

						default:
							break;
					}
					model.setFeatures(object.getTitle());
					models.add(model);
				}
			}
		}

		// The adapter receives the RecyclerView, the grouped models and the
		// intro_feature_permission row layout; no reference to it is kept here.
		new BaseAdapter<FeaturePermViewHolder, FeaturePermissionModel>(mAct, recyclerView, models, R.layout.intro_feature_permission)
		{
			@Override
			protected FeaturePermViewHolder instantiateViewHolder(ViewGroup parent, int viewType)
			{
				return new FeaturePermViewHolder(getView(parent));
			}

			@Override
			public void onBind(FeaturePermViewHolder holder, FeaturePermissionModel item, int position)
			{
				holder.featureName.setText(item.getTitle());
				holder.description.setText(item.getDescription());
				holder.permissions.setText(item.getPermissions());
				holder.features.setText(item.getFeatures());

				holder.itemView.setOnClickListener(v ->
				{
					String permissions = item.getPermissions();

					//Parse permissions string

					String[] permissionName = permissions.split(", ");
					//Append accordingly
					ArrayList<Integer> apiPerms = new ArrayList<>();

					// Codes are added in name order. Example: "Contacts, Call" becomes [39, 38,
					// 46], and "Contacts, Storage, Call, Gallery, Camera" becomes [39, 38, 59, 60,
					// 46, 59, 37]. A name with no case adds nothing.
					for (String s : permissionName)
					{
						switch (s)
						{
							case "Contacts":
								apiPerms.add(39);
								apiPerms.add(38);
								break;

							case "Call":
								apiPerms.add(46);
								break;

							case "Location":
								apiPerms.add(41);
								apiPerms.add(42);
								break;

							case "Storage":
								apiPerms.add(59);
								apiPerms.add(60);
								break;

							case "Gallery":
								apiPerms.add(59);
								break;

							case "Camera":
								apiPerms.add(37);
								break;
						}
					}


					// The Integer list is unboxed into an int array for requestPermissions.
					boolean result = PermissionView.this.mAct.permissionCoordinator.requestPermissions(ArrayUtils.toPrimitive(apiPerms.toArray(new Integer[apiPerms.size()])));

					//If this returns true, that means that all required permissions already exist.
					if (result)
					{
						PermissionView.this.mAct.displayToast("All permissions are already accepted.");
					}
				});
			}
		};
	}

	@Override
	public void execute()
	{

	}

	@Override
	protected void inflate()
	{
		inflate(mAct, R.layout.intro_permissions, this);
	}

	/**
	 * Row holder for one model; onBind writes into these four TextViews, so bindViews must have
	 * assigned them first.
	 */
	class FeaturePermViewHolder extends BaseViewHolder
	{

		TextView featureName;
		TextView description;
		TextView permissions;
		TextView features;

		FeaturePermViewHolder(View itemView)
		{
			super(itemView);
		}

		@Override
		public void bindViews()
		{
			//Assign views
			featureName = findViewById(R.id.feature_name);
			permissions = findViewById(R.id.feature_perms);
			description = findViewById(R.id.feature_desc);
			features = findViewById(R.id.feature_names);
		}
	}
}
