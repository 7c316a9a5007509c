package org.oblevel.telua.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.oblevel.adapter.ImageAdapter;
import com.oblevel.util.Constants;

import org.oblevel.telua.R;

public class ExpressionActivity extends Activity {

	private GridView gridView;
	private static String facetag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_list);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		facetag = getIntent().getExtras().getString("facetag");
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
					if("voice".equals(facetag)){
						Intent  intent=new Intent();
						intent.setAction(Constants.VOICE_INSERT_FLAG);
						intent.putExtra("IMAGEID", String.valueOf(position));
						sendBroadcast(intent);
						ExpressionActivity.this.finish();
					}else{
						Intent it = new Intent();
						it.putExtra("IMAGEID", String.valueOf(position));
					    ExpressionActivity.this.setResult(RESULT_OK, it);
						ExpressionActivity.this.finish();
					}
			}
		});
	}
}
