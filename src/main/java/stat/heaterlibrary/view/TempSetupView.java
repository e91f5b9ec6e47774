/*
 * A horizontal slider widget sets a temperature in half-degree steps by dragging a cursor over a
 * ruler image from the temp_setup layout. Layout fixes the pixel bounds and the pixels-per-step
 * factor once, and to30 and to10 switch that factor between two step counts. Touches inside both
 * the x span and the vertical band go to touchEvent, which moves the label and marker, converts x
 * to a temperature and reports it to the TemptListener as a float. setTemp places the cursor from
 * a step value without reporting it.
 */
package stat.heaterlibrary.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import stat.heaterlibrary.R;

/**
 * TempSetupView
 * 
 * @Description：温度设置的view
 */

@SuppressLint("NewApi")
public class TempSetupView extends LinearLayout
{

	private TextView cursor_textView;

	private ImageView cursor_ImageView;

	private ImageView ruler_imageView;

	/**
	 * left is the view's x in the window, and right is the ruler image's right edge plus half the
	 * label width. All four bounds stay 0 until the first layout.
	 */
	private int left;
	private int right;
	private int top;
	private int bottom;

	private RelativeLayout relativeLayout;

	private TemptListener onT;

	private float coefficient;
	/**
	 * Chooses the step count that initRuler uses, so calling to10 before the first layout still
	 * takes effect.
	 */
	private boolean isTo30 = true;

	/**
	 * TemptListener
	 * 
	 * @Description：设置温度监听
	 * 
	 */
	public interface TemptListener
	{
		public void getTemp(float t);
	}

	public TempSetupView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		inflate(context, R.layout.temp_setup, this);

		initView();

	}

	public TempSetupView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public TempSetupView(Context context)
	{
		super(context);
		init(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		// initCursor runs before initRuler and always places the cursor at x = 0.
		initCursor();
		initRuler();
	}

	private void initCursor()
	{
		cursor_textView.setX(0);
		float x = cursor_textView.getX();
		ViewGroup.LayoutParams layoutParams = cursor_textView.getLayoutParams();
		float w = layoutParams.width;
		ViewGroup.LayoutParams cursor_ImageView_lp = this.cursor_ImageView.getLayoutParams();
		int imageWidth = cursor_ImageView_lp.width;
		cursor_ImageView.setX(x + w / 2 - imageWidth / 2);
	}

	private void initView()
	{
		cursor_ImageView = (ImageView) findViewById(R.id.cursor_imageView);
		cursor_textView = (TextView) findViewById(R.id.cursor_textView);
		relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		ruler_imageView = (ImageView) findViewById(R.id.ruler_imageView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float x = event.getX();
		float y = event.getY();
		boolean isFlag = false;

		// Touches outside the span or the band are ignored.
		if (x > left && x < right)
		{
			if (y > top && y < bottom)
			{
				isFlag = true;
			}
		}

		if (isFlag)
		{
			touchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	private void initRuler()
	{
		// Measured only once, while all the bounds are zero.
		if (left == 0 && right == 0 && top == 0 && bottom == 0)
		{
			int[] l = new int[2];
			this.getLocationInWindow(l);
			int x1 = l[0];
			int y1 = l[1];
			left = x1;
			right = ruler_imageView.getRight() + cursor_textView.getWidth() / 2;
			top = y1;
			bottom = y1 + this.getHeight();

			// Pixels per half-degree step, over 51 steps (11 after to10). For example, a span of
			// 510 px gives 10 px per step.
			coefficient = (right - left) / (isTo30 ? 51.0f : 11.0f);
		}
	}

	private void touchEvent(MotionEvent event)
	{
		float x = event.getX();

		// The label sits to the left of the finger, clamped to 0..right, and the marker is placed
		// a quarter label width into it.
		float x2 = (x - cursor_textView.getWidth());
		if (x2 < 0)
		{
			x2 = 0;
		}

		if (x2 > right)
		{
			x2 = right;
		}
		cursor_textView.setX(x2);
		cursor_ImageView.setX(cursor_textView.getX() + cursor_textView.getWidth() / 4);

		// Steps are counted from 10 and then halved. Example: left 0, coefficient 10 and x 255
		// give 25 + 10 = 35, shown as 17.5℃.
		int i = (int) ((x - left) / coefficient) + 10;
		float t = i / 2.0f;
		cursor_textView.setText(t + "℃");
		if (onT != null)
		{
			onT.getTemp(t);
		}
	}

	public void setTemp(int temp)
	{
		// temp is in steps counted from 10, like i in touchEvent. Below 15 the position is forced
		// to 3 steps. Example: temp 40 gives 30 steps, which is x 300 at 10 px per step, with the
		// text 20.0℃.
		float i=temp-10;
		if(i<5){
			i=3;
		}
		float x = i * coefficient ;
		// Centers the label on x. The listener is not called.
		cursor_textView.setX(x-cursor_textView.getWidth()/2);
		cursor_textView.setText(temp / 2.0 + "℃");
		float x2 = cursor_textView.getX();
		cursor_ImageView.setX(x2 + cursor_textView.getWidth() / 4);
	}

	public void setTempListener(TemptListener onT)
	{
		this.onT = onT;
	}

	public void to30()
	{
		isTo30 = true;

		// Recomputes the factor from the stored bounds. If this runs before the first layout, the
		// bounds are 0, and initRuler later sets the factor according to isTo30.
		coefficient = (right - left) / 51.0f;
	}

	public void to10()
	{
		isTo30 = false;
		
		coefficient = (right - left) / 11.0f;
	}
}
