/*
 * Paints a rotary control as a ring, made from an outer shape minus an inner ellipse of half the
 * size. The outer shape is a full ellipse when the control's CIRCULAR flag is set, and an open 300
 * degree pie arc otherwise. updateExtras copies that flag and the value range from the screen
 * control. paint then uses them to place a knob on the ring in circular mode, or to fill a value
 * arc along the open gauge. The geometry objects are kept as fields and are only reframed on each
 * paint.
 */
package unnamed;

import com.selrimex.mt.jni.screens.ScreenControl;
import com.selrimex.mt.jni.screens.ScreenControl.Param;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RectangularShape;

public final class CircularGauge extends ScreenControlView {
    private static final BasicStroke thinStroke = new BasicStroke(1.0f);
    private static final BasicStroke thickStroke = new BasicStroke(3.0f);
    private Ellipse2D.Double fullEllipse = new Ellipse2D.Double();
    private Arc2D.Double gaugeArc;
    private Arc2D.Double valueArc;
    private Ellipse2D.Double innerEllipse = new Ellipse2D.Double();
    private Ellipse2D.Double centerDot = new Ellipse2D.Double();
    private boolean circular;
    private double minValue;
    private double maxValue;
    private Ellipse2D.Double knob = new Ellipse2D.Double();

    public CircularGauge(ScreenControl screenControl) {
        super(screenControl);
        // open gauge: 300 degrees clockwise, starting at 240 degrees
        this.gaugeArc = new Arc2D.Double(2);
        // Type 2 is Arc2D.PIE, so the arc includes its centre wedge, and subtracting the inner
        // ellipse later turns it into a ring segment. Java arcs measure angles counterclockwise
        // from three o'clock, so the sweep runs from the lower left over the top to the lower
        // right at -60 degrees, leaving a gap at the bottom.
        this.gaugeArc.setAngleStart(240.0d);
        this.gaugeArc.setAngleExtent(-300.0d);
        this.valueArc = new Arc2D.Double(2);
        // The value arc starts where the gauge starts; paint later shifts it to the start of the
        // value range.
        this.valueArc.setAngleStart(this.gaugeArc.getAngleStart());
    }

    @Override
    protected final void updateExtras() {
        boolean booleanValue = this.screenControl.getBooleanValue(Param.CIRCULAR);
        // Leaves circular equal to the CIRCULAR flag.
        if (this.circular != booleanValue) {
            this.circular = !this.circular;
        }
        // The range bounds arrive as ints and are kept as doubles for the fraction and angle math
        // in paint.
        this.minValue = (double) this.screenControl.getIntValue(Param.MIN_VALUE);
        this.maxValue = (double) this.screenControl.getIntValue(Param.MAX_VALUE);
    }

    @Override
    public final void paint(Graphics graphics) {
        // Nothing is drawn until a highlight colour exists, because the dot, the knob and the
        // value arc are painted in it.
        if (isVisible() && this.highlightColor != null) {
            Graphics2D graphics2D = (Graphics2D) graphics;
            RenderingHints.Key key = RenderingHints.KEY_ANTIALIASING;
            Object renderingHint = graphics2D.getRenderingHint(key);
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            double x = 0.0d;
            double y = 0.0d;
            double width = (double) getWidth();
            double height = (double) getHeight();
            Color color = this.color;
            int alpha = 255;
            // Opacity is 100 when flagged, 150 when active and not highlighted, and opaque
            // otherwise; no disabled state is read here.
            if (flagged) {
                alpha = 100;
            } else if (isActive()) {
                if (!highlighted) {
                    alpha = 150;
                }
            }
            Color fillColor = color;
            if (alpha < 255) {
                fillColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
            }
            // A highlighted control shrinks by one pixel per side to leave room for the thick
            // outline.
            if (highlighted) {
                x += 1.0d;
                y += 1.0d;
                width -= 2.0d;
                height -= 2.0d;
            }
            if (width >= 1.0d && height >= 1.0d) {
                // The ring's outer edge spans 98% of the available size and its hole 50%, both
                // centred; for a 100 by 100 control the ring runs from radius about 49 in to 25.
                double outerWidth = width * 0.98d;
                double outerHeight = height * 0.98d;
                double innerWidth = width * 0.5d;
                double innerHeight = height * 0.5d;
                RectangularShape rectangularShape = circular ? this.fullEllipse : this.gaugeArc;
                rectangularShape.setFrame((x + (width / 2.0d)) - (outerWidth / 2.0d), (y + (height / 2.0d)) - (outerHeight / 2.0d), outerWidth - 1.0d, outerHeight - 1.0d);
                this.innerEllipse.setFrame((x + (width / 2.0d)) - (innerWidth / 2.0d), (y + (height / 2.0d)) - (innerHeight / 2.0d), innerWidth - 1.0d, innerHeight - 1.0d);
                // Subtracting the inner ellipse hollows the outer shape into a ring; innerArea is
                // kept so the value arc can be hollowed the same way.
                Area area = new Area(rectangularShape);
                Area innerArea = new Area(this.innerEllipse);
                area.subtract(innerArea);
                graphics2D.setColor(fillColor);
                graphics2D.fill(area);
                graphics2D.setColor(this.highlightColor);
                // A 4 pixel dot, offset 2.5 pixels from the middle, marks the centre.
                this.centerDot.setFrame((x + (width / 2.0d)) - (5.0d / 2.0d), (y + (height / 2.0d)) - (5.0d / 2.0d), 4.0d, 4.0d);
                graphics2D.fill(this.centerDot);
                // An empty range would divide by zero in the position math, so neither the knob
                // nor the value arc is drawn then.
                if (this.minValue != this.maxValue) {
                    if (this.circular) {
                        // The knob diameter is 24% of the smaller side minus 2, limited to the
                        // range 1 to 30; a 100 by 80 control gives min(22, 17.2) = 17.2.
                        double knobSize = (width * 0.24d) - 2.0d;
                        double maxKnobSize = (height * 0.24d) - 2.0d;
                        if (knobSize > maxKnobSize) {
                            knobSize = maxKnobSize;
                        }
                        if (knobSize < 1.0d) {
                            knobSize = 1.0d;
                        } else if (knobSize > 30.0d) {
                            knobSize = 30.0d;
                        }
                        // The fraction of the range covered by the value after clamp: 0 at
                        // minValue and 1 at maxValue.
                        double position = (clamp(this.value, this.minValue, this.maxValue) - this.minValue) / (this.maxValue - this.minValue);
                        if (!this.circular) {
                            position = (0.8333333333333333d * position) + 0.08333333333333333d;
                        }
                        // An angle of pi/2 points down in screen coordinates, and a growing angle
                        // turns clockwise on screen. So position 0 sits at the bottom, 0.25 on the
                        // left, 0.5 at the top and 0.75 on the right. The knob centre lies at 37%
                        // of the size minus 2 from the middle.
                        double angle = 1.5707963267948966d + ((position * 3.141592653589793d) * 2.0d);
                        double knobX = (Math.cos(angle) * 0.37d * (width - 2.0d)) + (width / 2.0d);
                        double knobY = (Math.sin(angle) * 0.37d * (height - 2.0d)) + (height / 2.0d);
                        this.knob.setFrame((x + knobX) - (knobSize / 2.0d), (y + knobY) - (knobSize / 2.0d), knobSize - 1.0d, knobSize - 1.0d);
                        graphics2D.setColor(this.highlightColor);
                        graphics2D.fill(this.knob);
                        graphics2D.setColor(this.shadowColor);
                        graphics2D.setStroke(thinStroke);
                        graphics2D.draw(this.knob);
                    } else {
                        // the arc starts at zero when the range includes it, otherwise at the minimum
                        double origin = 0.0d;
                        if ((this.minValue > 0.0d && this.maxValue > 0.0d) || (this.minValue < 0.0d && this.maxValue < 0.0d)) {
                            origin = this.minValue;
                        }
                        // Both fractions are scaled by 300 degrees, the gauge's sweep. For the
                        // range -64 to 63 with value 32, the origin is 0 and start is -64/127. The
                        // arc then begins at 240 - 151.2 = 88.8 degrees, near the top, and its
                        // extent of -75.6 runs clockwise. A negative value gives a positive
                        // extent, which runs counterclockwise from zero.
                        double extent = (clamp(this.value, this.minValue, this.maxValue) - origin) / (this.maxValue - this.minValue);
                        double start = (this.minValue - origin) / (this.maxValue - this.minValue);
                        this.valueArc.setAngleStart(this.gaugeArc.getAngleStart() + (start * 360.0d * 0.8333333333333333d));
                        this.valueArc.setAngleExtent((-extent) * 360.0d * 0.8333333333333333d);
                        this.valueArc.setFrame((x + (width / 2.0d)) - (outerWidth / 2.0d), (y + (height / 2.0d)) - (outerHeight / 2.0d), outerWidth - 1.0d, outerHeight - 1.0d);
                        Area valueArea = new Area(this.valueArc);
                        valueArea.subtract(innerArea);
                        graphics2D.setColor(this.highlightColor);
                        graphics2D.fill(valueArea);
                    }
                }
                // The ring outline is drawn last so it sits over both the fill and the value arc.
                if (highlighted) {
                    graphics2D.setStroke(thickStroke);
                } else {
                    graphics2D.setStroke(thinStroke);
                }
                graphics2D.setColor(this.shadowColor);
                graphics2D.draw(area);
                graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
                return;
            }
            // Reached only when the shrunk area is under one pixel; the hint is restored and
            // nothing is drawn.
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
        }
    }
}
