/*
 * Builds a wagon's seat map inside a RelativeLayout from a list of seat JSON models. Each item
 * becomes a SeatView whose drawables, size and absolute position are computed from grid
 * coordinates in units of 48 per cell with 8-unit gaps, then scaled through UtilHelper. The
 * constructor, build and update each first clear the layout, size it to the grid and recompute the
 * scale, so every position depends on that step running first. build creates the cells and keeps
 * them. update reuses them and rebinds only place items against a new SchemeDrawConfig. refresh
 * replays the fade animation.
 */
package com.uz.bookinguz.booking.wagonview;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uz.bookinguz.Models.Json.SeatJsonModel;
import com.uz.bookinguz.Models.WagonPlaceModel;
import com.uz.bookinguz.utils.UtilHelper;
import com.uz.bookinguz.resources.R;

import java.util.ArrayList;
import java.util.List;

public class SchemeFloorDrawer {
	private final Context context;
	/**
	 * Grid size in cells. columns drives the width and the mirrored horizontal axis; rows drives
	 * the height and the row-gap rule in positionCellWithGap.
	 */
	private final float rows;
	private final float columns;

	/**
	 * Cells from the last build, in source order; update relies on the new source list having
	 * matching indices.
	 */
	private List<SeatView> cells = new ArrayList<>();

	/**
	 * Sizes the root immediately, so the root must already have layout params.
	 */
	public SchemeFloorDrawer(RelativeLayout root, float rows, float columns, Context context) {
		this.rows = rows;
		this.columns = columns;
		this.context = context;

		this.resizeLayout(root);
	}

	/**
	 * Converts cell units to unscaled units at 48 per cell, for example 2.5 gives 120.
	 */
	private float scaleSize(float size) {
		return 48.0f * size;
	}

	/**
	 * Gives the fade delay step. An empty or non-numeric number such as "12A" gives 1, and an
	 * all-digit string too large for int makes Integer.valueOf throw.
	 */
	private int parseCount(String number) {
		return (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) ? Integer.valueOf(number).intValue() : 1;
	}

	/**
	 * Builds the accessibility text: a place prefix plus the number, a berth suffix for "up" or
	 * "down", then "engaged" when findPlace finds no bookable place and "free" otherwise.
	 */
	private String buildDescription(final SeatJsonModel data, final SeatView view, final SchemeDrawConfig config) {
		StringBuilder description = new StringBuilder();
		description
				.append(view.getIcon().getContext().getString(R.string.placeString))
				.append(data.seatNumber);

		if (!TextUtils.isEmpty(data.position)) {
			if (data.position.equals("up")) {
				description.append(view.getIcon().getContext().getString(R.string.upperBerthInWagon));
			}
			else if (data.position.equals("down")) {
				description.append(view.getIcon().getContext().getString(R.string.lowerPlaceInWagon));
			}
		}

		if (config.findPlace(data.seatNumber) == null) {
			description.append(view.getIcon().getContext().getString(R.string.engagedPlace));
		}
		else {
			description.append(view.getIcon().getContext().getString(R.string.freePlace));
		}

		return description.toString();
	}

	/**
	 * A bookable place gets its model as tag, the selected or available drawable according to its
	 * occupied flag, and a touch listener. Any other place gets the unavailable drawable and no
	 * listener.
	 */
	private void bindPlace(final ImageView place, final SeatJsonModel data, final SchemeDrawConfig config) {
		WagonPlaceModel placeModel = config.findPlace(data.seatNumber);

		if (placeModel != null) {
			place.setTag(placeModel);
			if (placeModel.isOccupied()) {
				place.setImageDrawable(context.getResources().getDrawable(R.drawable.selected_rounded_place_background));
			}
			else {
				place.setImageDrawable(context.getResources().getDrawable(R.drawable.available_rounded_place));
			}

			place.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					// Toggles only on ACTION_UP. Returning true for every event consumes the
					// gesture from ACTION_DOWN, which is what lets the up event arrive.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						config.togglePlace(view);
					}
					return true;
				}
			});
		}
		else {
			place.setImageDrawable(context.getResources().getDrawable(R.drawable.unavailable_rounded_place));
		}

	}

	/**
	 * Width for c columns is 48c + 8 + 16 + 8(c - 1); for c = 4 that is 192 + 8 + 16 + 24 = 240
	 * units. The scale is reset to 1 before computeScale receives that width plus 16. Height uses
	 * rows with a 32-unit decoration space; for 2 rows that is 96 + 8 + 32 + 8 = 144.
	 */
	private void resizeLayout(RelativeLayout panel) {
		// Clearing here means build and update always start from an empty panel and must re-add
		// every view.
		panel.removeAllViews();

		UtilHelper.setScale(1.0f);
		float imageSize = scaleSize(this.columns);
		float decorationSpace = 16.0f;
		float imageWithMargins = imageSize + 8.0f + decorationSpace + (this.columns - 1.0f) * 8.0f;
		UtilHelper.computeScale((int) UtilHelper.scaleDimension(imageWithMargins) + 16);
		panel.getLayoutParams().width = (int) UtilHelper.scaleDimension(imageWithMargins);

		imageSize = scaleSize(this.rows);
		decorationSpace = 32.0f;
		imageWithMargins = imageSize + 8.0f + decorationSpace + (this.rows - 1.0f) * 8.0f;
		panel.getLayoutParams().height = (int) UtilHelper.scaleDimension(imageWithMargins);
	}

	/**
	 * Empty numbers leave the label text unset. The content description is cleared here, and
	 * addItem sets the full description after addPlace returns.
	 */
	private void setPlaceLabel(TextView label, SeatJsonModel data) {
		if (!TextUtils.isEmpty(data.seatNumber)) {
			label.setText(data.seatNumber);
			label.setContentDescription(null);
		}
	}

	/**
	 * Called with coordX as y and coordY as x. Horizontal position mirrors x against columns, with
	 * x2 = columns + 1 - (x + height), giving 56·x2 + 12; for columns 4, x 1 and height 1, x2 is 3
	 * and the result is 180. Vertical position is 56·(y - 1) + 20, so the first row sits at 20.
	 */
	private void positionCell(SeatView view, float y, float x, float height) {
		float cellSize = scaleSize(1.0f);
		float padding = 8.0f;
		float margin = 4.0f;
		float x2 = (columns + 1.0f) - (x + height);
		float result = (cellSize * x2) + margin + padding;
		view.setPositionX(UtilHelper.scaleDimension((padding * x2) + result));

		float layout = y - 1.0f;
		cellSize = scaleSize(1.0f);
		padding = 8.0f;
		float imagePaddingTop = 16.0f;
		result = (cellSize * layout) + margin + imagePaddingTop;
		view.setPositionY(UtilHelper.scaleDimension((padding * layout) + result));
	}

	/**
	 * A wall is a strip 4 units thick whose length spans data.height cells, placed with the
	 * row-gap rule instead of positionCell.
	 */
	private void addWall(SeatView wallCell, SeatJsonModel data) {
		wallCell.setIcon(new ImageView(this.context));
		wallCell.getIcon().setBackgroundResource(R.drawable.wall_pixel);
		sizeWall(wallCell, data);
		positionCellWithGap(wallCell, data.coordX, data.coordY, data.height);
	}

	private void addIcon(SeatView iconCell, SeatJsonModel data, int iconFile) {
		iconCell.setIcon(new ImageView(this.context));
		iconCell.getIcon().setImageResource(iconFile);
		iconCell.getIcon().setScaleType(ImageView.ScaleType.FIT_CENTER);
		sizeCell(iconCell, data);
		// A half-width table is shifted 0.03 cells up on the vertical axis, which is about 1.7
		// units at 56 per row.
		if (iconFile == R.drawable.wagon_table && data.width == 0.5d) {
			positionCell(iconCell, data.coordX - 0.03f, data.coordY, data.height);
		}
		else {
			positionCell(iconCell, data.coordX, data.coordY, data.height);
		}
	}

	/**
	 * Dispatches on seatType; both toilet kinds share one drawable. An unknown type is only
	 * logged, which leaves the cell without views, so SeatView's null checks make later calls skip
	 * it. A null seatType makes the switch throw.
	 */
	private void addItem(SeatView iconCell, SeatJsonModel data, SchemeDrawConfig config) {
		switch (data.seatType) {
			case "place":
				addPlace(iconCell, data, config);
				// Set after addPlace, because setPlaceLabel clears the label's description.
				iconCell.getLabel().setContentDescription(buildDescription(data, iconCell, config));
				return;
			case "wall":
				addWall(iconCell, data);
				return;
			case "bag":
				addIcon(iconCell, data, R.drawable.ic_luggage);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.luggageString));
				return;
			case "bar":
				addIcon(iconCell, data, R.drawable.ic_cafe);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.cafeString));
				return;
			case "stairs":
				addIcon(iconCell, data, R.drawable.ic_stairs);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.stairsString));
				return;
			case "hanger":
				addIcon(iconCell, data, R.drawable.ic_wardrobe);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.wardrobeString));
				return;
			case "toilet":
			case "wheelchair-toilet":
				addToilet(iconCell, data);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.waterClosetString));
				return;
			case "wheelchair":
				addIcon(iconCell, data, R.drawable.ic_accessibility);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.wheelChairString));
				return;
			case "table":
				addIcon(iconCell, data, R.drawable.wagon_table);
				iconCell.getIcon().setContentDescription(iconCell.getIcon().getContext().getString(R.string.tableString));
				return;
			default:
				UtilHelper.logMessage("WagonViewMapper.class", "unknown type: " + data.seatType);
		}
	}

	/**
	 * Chooses the upper or lower berth background. applySeatHead runs next and overrides it when a
	 * headrest is given.
	 */
	private void applyBerthBackground(TextView label, SeatJsonModel data) {
		if (!TextUtils.isEmpty(data.position)) {
			if ("up".equals(data.position)) {
				label.setBackgroundResource(R.drawable.ic_place_top);
			}
			else if ("down".equals(data.position)) {
				label.setBackgroundResource(R.drawable.ic_place_bottom);
			}
		}
	}

	/**
	 * Horizontal position equals positionCell's, 56·x2 + 12. Vertical position uses 48 per cell
	 * with gaps that vary by row. The first row sits at 12. Rows beyond rows give 16 + 56·(y - 1).
	 * Other rows give 15 + 56·(y - 1); for example, y 2 gives 71.
	 */
	private void positionCellWithGap(SeatView view, float y, float x, float height) {
		float pSx = columns;
		float padding = 8.0f; //отступ между ячейками, тот же что и в методе выше.
		float margin = 4.0f;
		float x2 = (pSx + 1.0f) - (x + height);
		float result = margin + padding + (x2 * scaleSize(1.0f)) + (x2 * padding);
		view.setPositionX(UtilHelper.scaleDimension(result));
		float layout = y - 1.0f;
		// From here, padding holds the cell size of 48, not a gap.
		padding = scaleSize(1.0f);
		int top;

		if (y == 1.0f) {
			top = 8;
			result = margin + top + (padding * layout) + (layout * top);
		}
		else if (y > rows) {
			top = 16;
			result = (margin + top) + (padding * layout) + (layout * 8) - 4.0f;
		}
		else {
			top = 8;
			result = (margin + top + 4.0f) + (padding * layout) + (layout * top) - 1;
		}
		view.setPositionY(UtilHelper.scaleDimension(result));
	}

	private void addToilet(SeatView toiletCell, SeatJsonModel data) {
		addIcon(toiletCell, data, R.drawable.wagon_toilet_icon);
	}

	/**
	 * The label is white (-1), 18 sp and centered (gravity 17). Backgrounds are set before the
	 * text. bindPlace sets the icon's drawable and tag before the size and position are applied to
	 * both icon and label.
	 */
	private void addPlace(SeatView placeCell, SeatJsonModel data, SchemeDrawConfig config) {
		placeCell.setIcon(new ImageView(context));
		placeCell.setLabel(new TextView(context));
		placeCell.getLabel().setTextColor(-1);
		placeCell.getLabel().setTextSize(18.0f);
		placeCell.getLabel().setGravity(17);
		applyBerthBackground(placeCell.getLabel(), data);
		applySeatHead(placeCell.getLabel(), data);
		setPlaceLabel(placeCell.getLabel(), data);
		bindPlace(placeCell.getIcon(), data, config);
		sizeCell(placeCell, data);
		positionCell(placeCell, data.coordX, data.coordY, data.height);
	}

	/**
	 * "left" and "right" use the top and bottom headrest drawables without rotation. "top" and
	 * "bottom" rotate the label by 90 or -90 degrees and reuse the top drawable.
	 */
	private void applySeatHead(TextView label, SeatJsonModel data) {
		if (!TextUtils.isEmpty(data.headrest)) {
			if ("left".equals(data.headrest)) {
				label.setBackgroundResource(R.drawable.ic_seat_head_top);
			}
			else if ("right".equals(data.headrest)) {
				label.setBackgroundResource(R.drawable.ic_seat_head_bottom);
			}
			else if ("top".equals(data.headrest)) {
				label.setRotation(90.0f);
				label.setBackgroundResource(R.drawable.ic_seat_head_top);
			}
			else if ("bottom".equals(data.headrest)) {
				label.setRotation(-90.0f);
				label.setBackgroundResource(R.drawable.ic_seat_head_top);
			}
		}
	}

	/**
	 * Width spans data.height cells plus the 8-unit gaps between them; height is data.width cells
	 * without gaps. For example, height 2 and width 1 give 104 by 48 units before scaling.
	 */
	private void sizeCell(SeatView cell, SeatJsonModel data) {
		float width = scaleSize(data.height) + 8.0f * ((float)data.height - 1.0f);
		float height = scaleSize((float) data.width);
		cell.setSize((int) UtilHelper.scaleDimension(width), (int) UtilHelper.scaleDimension(height));
	}

	/**
	 * Length follows the same span rule as sizeCell; thickness is fixed at 4 units.
	 */
	private void sizeWall(SeatView cell, SeatJsonModel data) {
		float height = scaleSize((float) data.height) + 8.0f * ((float)data.height - 1.0f);
		float width = 4.0f;
		cell.setSize((int) UtilHelper.scaleDimension(height), (int) UtilHelper.scaleDimension(width));
	}

	/**
	 * Replays the fades with delays by list position (1, 2, …), not by seat number as build does.
	 */
	public void refresh() {
		if (!cells.isEmpty()) {
			for (int i = 0; i < cells.size(); i++) {
				SeatView view = cells.get(i);
				view.animateFade(((long) i) + 1);
			}
		}
	}

	/**
	 * Each cell's fade is staggered by its parsed seat number. Cells are added to the canvas in
	 * source order and remembered for update and refresh.
	 */
	public void build(RelativeLayout canvas, List<SeatJsonModel> source, SchemeDrawConfig config) {
		resizeLayout(canvas);
		cells = new ArrayList<>();

		for (SeatJsonModel item : source) {
			SeatView view = new SeatView();
			addItem(view, item, config);
			view.animateFade(parseCount(item.seatNumber));
			view.assignIds(source.indexOf(item), source.indexOf(item) + source.size() + 1);
			view.addTo(canvas);
			cells.add(view);
		}
	}

	/**
	 * Acts only when the new list is the same size as the cells from build. Otherwise nothing is
	 * re-added to the panel that resizeLayout has just cleared.
	 */
	public void update(RelativeLayout canvas, List<SeatJsonModel> source, SchemeDrawConfig config) {
		resizeLayout(canvas);

		if (source.size() == this.cells.size()) {
			// Drops children still animating out, so they do not remain drawn under the re-added
			// cells.
			canvas.clearDisappearingChildren();
			for (int i = 0; i < source.size(); i++) {
				// addTo below would throw if the icon still had a parent.
				canvas.removeView(cells.get(i).getIcon());
				SeatView cell = cells.get(i);
				cell.addTo(canvas);
				SeatJsonModel model = source.get(i);

				// Clearing the tag and listener means a seat that findPlace no longer finds stays
				// inert; bindPlace then gives it the unavailable drawable.
				if (cell.getIcon() != null) {
					cell.getIcon().setOnTouchListener(null);
					cell.getIcon().setTag(null);
				}

				if (model.seatType.equals("place")) {
					bindPlace(cell.getIcon(), model, config);
				}

				canvas.invalidate();
			}
		}
	}
}
