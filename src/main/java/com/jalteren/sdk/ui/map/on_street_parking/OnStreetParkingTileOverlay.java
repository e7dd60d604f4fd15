/*
 * Renders on-street parking blocks as raster tiles for a Google Maps tile overlay. displayParking
 * turns each block with parking available into Android Paths in a 256-unit spherical Mercator
 * world space and grows paddedBounds to cover them. It then either adds the overlay or clears the
 * overlay's tile cache. The map calls getTile, which skips tiles outside the zoom range or outside
 * the bounds; otherwise it draws the paths onto a pooled bitmap and returns the result as PNG
 * bytes. parkingPaths and paddedBounds are shared between these two paths and are changed or read
 * only under lock.
 */
package com.jalteren.sdk.ui.map.on_street_parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.ui.maps.R;
import com.jalteren.sdk.ui.util.BitmapPool;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.projection.SphericalMercatorProjection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OnStreetParkingTileOverlay implements TileProvider {

    /**
     * One side of a block: a copy of the block's path, shifted for the left and right sides, plus
     * an open flag that is true when any of the block's segments on that side is open. Only open
     * sides are drawn.
     */
    public static final class ParkingSegment {
        public boolean open;
        public final Path path = new Path();
    }

    /**
     * The centre line of a block in world coordinates, plus up to three side paths. Each side path
     * is created the first time a segment names that side.
     */
    public static final class ParkingPath {
        public final Path path = new Path();
        public ParkingSegment leftSegment;
        public ParkingSegment centerSegment;
        public ParkingSegment rightSegment;
    }

    /**
     * Distance of the side lines from the centre line, before createParkingPath divides it by the
     * meters-per-degree factors.
     */
    private static final int PIXEL_OFFSET_FROM_CENTER = 4;
    /**
     * World width of the projection and the tile edge in density-independent pixels. At zoom z the
     * world spans 2^z tiles, each 256 / 2^z world units wide.
     */
    private static final int TILE_BASE_SIZE = 256;
    public final int minZoom;
    public final int maxZoom;
    /**
     * Null until the first non-empty displayParking, and again after removeTileOverlay.
     * displayParking uses null to choose between adding the overlay and clearing its cache.
     */
    public TileOverlay tileOverlay;
    public final SphericalMercatorProjection projection;
    public final GoogleMap map;
    public final ArrayList<ParkingPath> parkingPaths = new ArrayList<>();
    /**
     * Union of every drawn point in world coordinates. getTile uses it to return NO_TILE for tiles
     * that cannot contain a line, and extendBounds treats an all-zero rectangle as empty.
     */
    public final RectF paddedBounds = new RectF();
    /**
     * Each thread that draws gets its own Paint, created in drawParkingPath on first use, because
     * drawing changes the stroke width and colour.
     */
    public final ThreadLocal<Paint> paintCache;
    /**
     * Guards parkingPaths, paddedBounds and the bitmap pool across displayParking, getTile, clear
     * and release.
     */
    public final Object lock = new Object();
    /**
     * Tile edge in physical pixels, rounded up. For density 2.625 this is ceil(672.0) = 672, and
     * the pool bitmaps use this size.
     */
    public final int tileSize;
    public final float lineWidth;
    public final float density;
    public final BitmapPool bitmapPool;
    public final int color;

    @SuppressWarnings("deprecation")
    public static float getDensity(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.density;
    }

    public OnStreetParkingTileOverlay(final Context context, final GoogleMap map) {
        this.map = map;
        projection = new SphericalMercatorProjection(TILE_BASE_SIZE);
        density = getDensity(context);
        lineWidth = context.getResources().getDimensionPixelSize(R.dimen.on_street_parking_segment_line_width);
        tileSize = (int) Math.ceil(density * TILE_BASE_SIZE);
        paintCache = new ThreadLocal<>();

        // Five reusable tile bitmaps; getTile returns each one to the pool in a finally block.
        bitmapPool = new BitmapPool(5, tileSize, tileSize);

        final ParkingManager manager = JalterenCore.getParkingManager();
        final ParkingConfig config = manager.getConfiguration();
        minZoom = config.getOnStreetSegmentMinZoomLevel();
        maxZoom = config.getOnStreetSegmentMaxZoomLevel();
        color = CompatUtils.getColor(context, R.color.on_street_parking_available);
    }

    public final void addTileOverlay(final GoogleMap map) {
        // Removing any existing overlay first keeps at most one overlay registered by this
        // provider.
        removeTileOverlay();

        final TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        tileOverlayOptions.tileProvider(this);
        tileOverlayOptions.zIndex(2f);

        this.tileOverlay = map.addTileOverlay(tileOverlayOptions);
    }

    /**
     * When the bounds are all zero (after construction or setEmpty), they are set to the point
     * itself. Otherwise union would keep the origin as a corner. Later points only grow the
     * bounds.
     */
    public final void extendBounds(final com.google.maps.android.geometry.Point point) {
        if (paddedBounds.left == 0 && paddedBounds.top == 0 && paddedBounds.right == 0 && paddedBounds.bottom == 0) {
            paddedBounds.left = (float) point.x;
            paddedBounds.top = (float) point.y;
            paddedBounds.right = paddedBounds.left;
            paddedBounds.bottom = paddedBounds.top;
        } else {
            paddedBounds.union((float) point.x, (float) point.y);
        }
    }

    /**
     * Round joins and caps keep corners and line ends smooth. Colour and width are set on every
     * draw in drawParkingPath.
     */
    public final Paint createPaint() {
        final Paint newPath = new Paint();
        newPath.setStyle(Paint.Style.STROKE);
        newPath.setAntiAlias(true);
        newPath.setStrokeJoin(Paint.Join.ROUND);
        newPath.setDither(true);
        newPath.setStrokeCap(Paint.Cap.ROUND);
        return newPath;
    }

    @SuppressWarnings("unused")
    public void clear() {
        synchronized (lock) {
            parkingPaths.clear();
        }
        removeTileOverlay();
    }

    /**
     * Builds the centre path from the block's from point, through its interior points, to its to
     * point. The first and last entries of getPoints are skipped because getFromPoint and
     * getToPoint take their place. With five points, indices 1 to 3 are used; with two or fewer,
     * the path is one straight line. Every point also grows paddedBounds.
     */
    public final ParkingPath createParkingPath(final ParkingBlock parkingBlock) {

        final ParkingPath parkingPath = new ParkingPath();
        parkingPath.path.incReserve(parkingBlock.getPoints().size());
        final com.google.maps.android.geometry.Point fromPoint = projection.toPoint(GeoUtils.geoPointToLatLng(parkingBlock.getFromPoint()));
        parkingPath.path.moveTo((float) fromPoint.x, (float) fromPoint.y);
        extendBounds(fromPoint);
        final List<GeoPoint> points = parkingBlock.getPoints();
        if (points.size() > 2) {
            final int pointsCount = points.size() - 1;
            for (int i = 1; i < pointsCount; i++) {
                final com.google.maps.android.geometry.Point point = projection.toPoint(GeoUtils.geoPointToLatLng(points.get(i)));
                extendBounds(point);
                parkingPath.path.lineTo((float) point.x, (float) point.y);
            }
        }
        final com.google.maps.android.geometry.Point toPoint = projection.toPoint(GeoUtils.geoPointToLatLng(parkingBlock.getToPoint()));
        parkingPath.path.lineTo((float) toPoint.x, (float) toPoint.y);
        extendBounds(toPoint);

        // side segments are shifted along the normal of the block direction
        final double[] metersPerDegree = com.jalteren.sdk.utils.GeoUtils.getMetersPerDegree(parkingBlock.getFromPoint());
        // The normal is the from-minus-to direction turned a quarter turn and scaled to unit
        // length. For example, from (10,10) to (12,10) gives offset (-2,0), normal (0,-2) and unit
        // normal (0,-1). RIGHT paths move along it and LEFT paths the opposite way.
        final com.google.maps.android.geometry.Point offset = new com.google.maps.android.geometry.Point(fromPoint.x - toPoint.x, fromPoint.y - toPoint.y);
        final com.google.maps.android.geometry.Point normal = new com.google.maps.android.geometry.Point(-offset.y, offset.x);
        final double dist = Math.sqrt(normal.x * normal.x + normal.y * normal.y);
        // The x offset uses the second meters-per-degree entry and the y offset the first.
        final float xPixelOffset = (float) ((normal.x / dist * PIXEL_OFFSET_FROM_CENTER) / metersPerDegree[1]);
        final float yPixelOffset = (float) ((normal.y / dist * PIXEL_OFFSET_FROM_CENTER) / metersPerDegree[0]);
        // Several segments may name the same side. That side's path is built once, and its open
        // flag ORs all of them, so one open segment makes the side drawn. Any side other than
        // RIGHT or LEFT, including CENTER, uses the unshifted centre path.
        for (final ParkingBlock.Segment segment : parkingBlock.getSegments()) {
            final ParkingSegment parkingSegment;
            switch (segment.getSide()) {
                case "RIGHT":
                    if (parkingPath.rightSegment == null) {
                        parkingPath.rightSegment = new ParkingSegment();
                        parkingPath.rightSegment.path.set(parkingPath.path);
                        parkingPath.rightSegment.path.offset(xPixelOffset, yPixelOffset);
                    }
                    parkingSegment = parkingPath.rightSegment;
                    break;
                case "LEFT":
                    if (parkingPath.leftSegment == null) {
                        parkingPath.leftSegment = new ParkingSegment();
                        parkingPath.leftSegment.path.set(parkingPath.path);
                        parkingPath.leftSegment.path.offset(-xPixelOffset, -yPixelOffset);
                    }
                    parkingSegment = parkingPath.leftSegment;
                    break;
                case "CENTER":
                default:
                    if (parkingPath.centerSegment == null) {
                        parkingPath.centerSegment = new ParkingSegment();
                        parkingPath.centerSegment.path.set(parkingPath.path);
                    }
                    parkingSegment = parkingPath.centerSegment;
                    break;
            }
            parkingSegment.open |= segment.isOpen();
        }
        // Shifted side paths can reach past the centre line's points, so their bounds are added to
        // paddedBounds as well.
        final RectF sideBounds = new RectF();
        for (final ParkingSegment side : Arrays.asList(parkingPath.leftSegment, parkingPath.rightSegment)) {
            if (side != null) {
                side.path.computeBounds(sideBounds, true);
                paddedBounds.union(sideBounds.left, sideBounds.top);
                paddedBounds.union(sideBounds.right, sideBounds.bottom);
            }
        }
        return parkingPath;
    }

    /**
     * An empty list clears the paths and cached tiles but keeps the overlay and the bounds;
     * getTile then returns NO_TILE because parkingPaths is empty. Otherwise the bounds are rebuilt
     * from blocks with parking available. The overlay is added on first use, or its cache is
     * cleared so the map requests tiles again.
     */
    public void displayParking(final List<ParkingBlock> blocks) {
        if (blocks.isEmpty()) {
            synchronized (lock) {
                parkingPaths.clear();
            }
            if (tileOverlay != null) {
                tileOverlay.clearTileCache();
            }
        } else {
            synchronized (lock) {
                parkingPaths.clear();
                paddedBounds.setEmpty();
                for (int i = 0; i < blocks.size(); i++) {
                    final ParkingBlock parkingBlock = blocks.get(i);
                    if (parkingBlock.isParkingAvailable()) {
                        final ParkingPath parkingPath = createParkingPath(parkingBlock);
                        parkingPaths.add(parkingPath);
                    }
                }
                if (tileOverlay != null) {
                    tileOverlay.clearTileCache();
                } else {
                    addTileOverlay(map);
                }
            }
        }
    }

    /**
     * Draws only open sides. The stroke width is divided by the canvas scale, so after the matrix
     * set in drawParkingPaths the line is lineWidth pixels wide at every zoom. Everything is drawn
     * black here and recoloured afterwards.
     */
    public final void drawParkingPath(final Canvas canvas, final ParkingPath parkingPath, final float zoom) {
        Paint paint = paintCache.get();
        if (paint == null) {
            paint = createPaint();
            paintCache.set(paint);
        }
        final List<ParkingSegment> parkingSegments = Arrays.asList(parkingPath.leftSegment, parkingPath.centerSegment,
                parkingPath.rightSegment);
        for (final ParkingSegment segment : parkingSegments) {
            if (segment != null && segment.open) {
                final Path path = segment.path;
                paint.setStrokeWidth(lineWidth / zoom);
                paint.setColor(Color.BLACK);
                canvas.drawPath(path, paint);
            }
        }
    }

    public final void drawParkingPaths(final Canvas canvas, final ArrayList<ParkingPath> paths,
                                       final int col, final int row, final int zoom) {
        // getTile never calls this with empty paths, so skipping the clear below leaves no stale
        // pixels in a returned tile.
        if (paths.isEmpty()) {
            return;
        }

        // Pool bitmaps are reused, so the previous tile's pixels are erased first.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        canvas.save();

        final Matrix matrix = new Matrix();
        // Maps world coordinates to this tile's pixels: scale by 2^zoom times density, then move
        // the tile's top-left corner to the origin. At zoom 15 and density 2, world x becomes x *
        // 65536 - col * 512, so each tile covers 512 pixels.
        final float zoomFactor = (float) Math.pow(2, zoom) * density;
        matrix.setScale(zoomFactor, zoomFactor);
        matrix.postTranslate(-col * TILE_BASE_SIZE * density, -row * TILE_BASE_SIZE * density);
        canvas.setMatrix(matrix);

        final int count = paths.size();
        for (int i = 0; i < count; i++) {
            drawParkingPath(canvas, paths.get(i), zoomFactor);
        }

        // SRC_IN keeps the alpha of the black strokes, including anti-aliased edges, and replaces
        // their colour with the configured colour. Transparent pixels stay transparent.
        canvas.drawColor(color, PorterDuff.Mode.SRC_IN);

        canvas.restore();
    }

    @Override
    public Tile getTile(final int col, final int row, final int zoom) {
        // The whole tile is built under lock, so displayParking cannot change the paths mid-draw
        // and only one tile renders at a time.
        synchronized (lock) {
            if (parkingPaths.isEmpty()) {
                return TileProvider.NO_TILE;
            }

            if (zoom > maxZoom || zoom < minZoom) {
                return TileProvider.NO_TILE;
            }

            // Tile edge in world units, for example 256 / 2^16 = 0.00390625 at zoom 16. This local
            // hides the pixel-sized field of the same name.
            final float tileSize = (float) (TILE_BASE_SIZE / Math.pow(2, zoom));
            final RectF tileBounds = new RectF(col * tileSize, row * tileSize, col * tileSize + tileSize, row * tileSize + tileSize);
            // Half the stroke width in world units. A line whose centre lies just outside the tile
            // but whose stroke reaches into it still produces a tile. For lineWidth 8, zoom 16 and
            // density 2 this is 8 / 262144, about 0.0000305.
            final float strokePad = (float) (lineWidth / (2 * Math.pow(2, zoom) * density));
            tileBounds.inset(-strokePad, -strokePad);
            if (!RectF.intersects(paddedBounds, tileBounds)) {
                return TileProvider.NO_TILE;
            }

            // The bitmap goes back to the pool in finally even if drawing or compression throws.
            // The returned Tile holds the PNG bytes, not the bitmap.
            final BitmapPool.IManagedBitmap managedBitmap = bitmapPool.getBitmap();
            try {
                final Bitmap tile = managedBitmap.getBitmap();
                final Canvas canvas = new Canvas(tile);
                drawParkingPaths(canvas, parkingPaths, col, row, zoom);

                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                tile.compress(Bitmap.CompressFormat.PNG, 100, stream);
                return new Tile(tile.getWidth(), tile.getHeight(), stream.toByteArray());
            } finally {
                managedBitmap.recycle();
            }
        }
    }

    public final void removeTileOverlay() {
        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }
    }

    public void release() {
        // Clearing and recycling the pool happen under lock, so no tile is mid-draw.
        // paintCache.remove drops only the calling thread's Paint.
        synchronized (lock) {
            clear();
            bitmapPool.recycle();
        }

        paintCache.remove();
        removeTileOverlay();
    }
}
