/*
 * Plays a 3D page transition with the M3G API. Factory methods pick a mode and a duration, and
 * init() renders the source and target components into textures. It places them as textured quads
 * in a World with a camera and background, then attaches keyframe tracks. animate() advances the
 * world by the milliseconds since startTime and marks the transition finished once that reaches
 * duration; paint() clips to the page area and passes this object to VirtualKeyboard.render3D as
 * the effect whose render() draws the world. init() must run first; a null world, before init or
 * after cleanup(), makes animate() and paint() do nothing.
 */
package unnamed;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

import components.AppSettings;

public final class Transition3D extends Transition implements Effect {

    /**
     * Mode codes set by the factories and dispatched in init's switch; any other value makes init
     * throw, and its catch prints the trace and calls cleanup.
     */
    private static final int MODE_SPIN = 1;
    private static final int MODE_FADE = 2;
    private static final int MODE_TURN = 3;
    private static final int MODE_FLIP = 4;
    private static final int MODE_FLIPBACK = 5;
    private static final int MODE_BOG = 6;

    /** transition mode */
    private int mode;
    /**
     * Milliseconds; used both as every keyframe sequence's duration and as the threshold in
     * animate. Factories override the 1000 default with 500 or 400.
     */
    private int duration = 1000;
    /**
     * Set at the end of init and reset on the first paint; animate measures elapsed time from it.
     */
    private long startTime;
    /**
     * True on creation and after cleanup, so the first paint of each run restarts the clock.
     */
    private boolean firstFrame = true;
    private World world;
    private boolean finished;
    /**
     * Static, so it is shared by all instances; it stays -1 until a factory calls
     * initMaxTextureSize, and each factory call refreshes it.
     */
    private static int maxTextureSize = -1;

    /**
     * Negates the rotation angles and swaps the side or offset of the moving page in the spin,
     * flip, flipback and turn setups.
     */
    private boolean reverse;

    // clip area of the transition
    private int left;
    /**
     * Filled in by paint from the page bounds, extended upward by the dialog title height when a
     * dialog is involved.
     */
    private int top;
    private int width;
    private int height;

    /**
     * ctor
     * @param mode 3D effect
     */
    private Transition3D(int mode) {
        this.mode = mode;
    }

    /** {@inheritDoc} */
    public final void cleanup() {
        // Dropping the world turns animate and paint into no-ops until init builds a new one.
        super.cleanup();
        world = null;

        // release the camera and lights still referenced by Graphics3D
        try {
            // init sets the camera on the Graphics3D singleton, so it is cleared here as well;
            // failures while clearing are ignored.
            Graphics3D.getInstance().setCamera(null, null);
            Graphics3D.getInstance().resetLights();
        } catch (Throwable t) {}
        firstFrame = true;
    }

    /**
     * Examples with small textures on: a system maximum of 512 becomes 128, 128 becomes 64 because
     * it is not above 128, and 32 also becomes 64. With small textures off, the system value is
     * kept.
     */
    private static void initMaxTextureSize() {
        // query the system's max texture size
        maxTextureSize = VirtualKeyboard.getMaxTextureSize();
        // limit the texture size when small textures are requested
        if (AppSettings.getInstance().useSmallTextures()) {
            if (maxTextureSize > 128) {
                maxTextureSize = 128;
            } else {
                maxTextureSize = 64;
            }
        }
    }

    /**
     * The target quad turns about Y in front of the source page, which is drawn as the background
     * image; runs for 500 ms.
     */
    public static Transition3D createFlip(int id, boolean reverse) {
        initMaxTextureSize();
        Transition3D t = new Transition3D(MODE_FLIP);
        t.duration = 500;
        t.reverse = reverse;
        return t;
    }

    /**
     * The reverse argument is not used; the instance starts unreversed, though copy(true) can
     * still toggle it.
     */
    public static Transition3D createFlipBack(int id, boolean reverse) {
        initMaxTextureSize();
        Transition3D t = new Transition3D(MODE_FLIPBACK);
        t.duration = 500;
        t.reverse = false;
        return t;
    }

    public static Transition3D createTurn(int id, boolean reverse) {
        initMaxTextureSize();
        Transition3D t = new Transition3D(MODE_TURN);
        t.duration = 500;
        t.reverse = reverse;
        return t;
    }

    /**
     * Uses the bottom-up variant of addTurn, so the pages turn about X instead of Y.
     */
    public static Transition3D createTurnVertical(int id, boolean reverse) {
        initMaxTextureSize();
        Transition3D t = new Transition3D(MODE_BOG);
        t.duration = 500;
        t.reverse = reverse;
        return t;
    }

    /**
     * reverse keeps its default of false; 400 ms.
     */
    public static Transition3D createFade(int id) {
        initMaxTextureSize();
        Transition3D t = new Transition3D(MODE_FADE);
        t.duration = 400;
        return t;
    }

    /** {@inheritDoc} */
    public final Transition copy(boolean reverse) {
        // Only mode, duration and reverse carry over; the world and timing state do not, so the
        // copy needs its own init. Example: an original with reverse true gives a copy with false
        // when copy(true) is called.
        Transition3D t = new Transition3D(this.mode);
        t.duration = duration;
        if (reverse) {
            t.reverse = !this.reverse;
        } else {
            t.reverse = this.reverse;
        }
        return t;
    }

    /** {@inheritDoc} */
    public final boolean animate() {
        if (world == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        // world.animate is still called after finishing so the pose keeps its last time. Keyframe
        // sequences hold their last keyframe past their duration by default.
        int elapsed = (int) (now - startTime);
        world.animate(elapsed);
        
        if (finished) {
            return false;
        }

        // The call that first sees elapsed reach duration still returns true; only the next call
        // returns false. Example: with duration 500, a call at 520 ms sets finished and returns
        // true, and the next one returns false.
        boolean finished = false;

        if (elapsed >= duration) {
        	finished = true;
        }

        if (finished && !this.finished) {
            this.finished = true;
        }

        return true;
    }

    /** {@inheritDoc} */
    public final void paint(Canvas canvas) {
        if (world == null) {
            return;
        }

        int yo;
        // Once finished, the target is painted in 2D instead of the 3D scene.
        if (finished) {
            // display the targeted page
            getTarget().paint((Graphics) canvas);
            return;
        }
        Component page = getSource();
        yo = 0;
        // For a dialog, only its content panel plus the title strip above it is animated. Example:
        // a panel at y 100, 200 tall, with a 30-pixel title gives top 70 and height 230.
        if (page instanceof Dialog) {
            Dialog d = (Dialog) page;
            page = d.getContentPanel();
            yo = d.getTitleArea().getHeight();
        } else if (getTarget() instanceof Dialog) {
            Dialog d = (Dialog) getTarget();
            page = d.getContentPanel();
            yo = d.getTitleArea().getHeight();
        } else {
            // With no dialog, this starts the clock and clears firstFrame, so the block below runs
            // only when a dialog is involved.
            if (firstFrame) {
                startTime = System.currentTimeMillis();
                firstFrame = false;
            }
        }

        // For dialogs the non-dialog page is first painted in full in 2D, before the clip narrows
        // to the dialog area.
        if (firstFrame) {
            /*
             * On the first render, reset the start time so the animation
             *  starts from its beginning.
             */
            startTime = System.currentTimeMillis();
            firstFrame = false;
            if (getTarget() instanceof Dialog) {
                getSource().paint((Graphics) canvas);
            } else {
                getTarget().paint((Graphics) canvas);
            }
        }

        top = page.getY() - yo;
        left = page.getX();
        width = page.getWidth();
        height = page.getHeight() + yo;
        canvas.setClip(left, top, width, height);

        // The 3D pass is asked for antialiasing and gets this object, whose render method draws
        // the world.
        VirtualKeyboard.render3D(canvas, false, Graphics3D.ANTIALIAS, this);
    }

    /** {@inheritDoc} */
    public final void init() {
        // do init
        try {
            Component source = getSource();
            Component target = getTarget();

            // nothing to do without both pages at a usable size
            if (source == null || target == null) {
                return;
            } else if (source.getWidth() < 4 || source.getHeight() < 4
                    || target.getWidth() < 4 || target.getHeight() < 4) {
                return;
            }

            finished = false;

            world = new World();
            Camera camera = new Camera();
            // 30° vertical field of view, aspect 1, near 1, far 45. At z = -3.8 the visible
            // half-height is 3.8 × tan 15° ≈ 1.02, so a quad spanning -1..1 fills about 98% of the
            // view height.
            camera.setPerspective(30, 1, 1, 45);
            Transform xform = new Transform();
            Graphics3D graphics = Graphics3D.getInstance();
            graphics.setCamera(camera, xform);

            // root node for the world
            Group root = new Group();
            world.addChild(root);

            // fix the camera in place
            world.setActiveCamera(camera);
            root.addChild(camera);
            
    		// clear to the source page's background colour
    		Background background = new Background();
    		background.setColorClearEnable(true);
    		background.setDepthClearEnable(true);
    		// OR-ing in 0xFF000000 makes the clear colour fully opaque whatever the style colour's
    		// top byte holds.
    		background.setColor(0xFF000000 | source.getStyle().getBackgroundColor());
    		world.setBackground(background);

            switch (mode) {
                // The front quad sits 0.01 nearer than the back one so the two never share a
                // depth. With the 1000 ms default, front keys at 0/250/500 ms use angles 0/45/90,
                // and back keys at 0/500/1000 ms use 90/150/180. rotationAboutY doubles these, so
                // the front turns through a real 180° in half the time.
                case MODE_SPIN: {
                    // source page turns away in front while the target page turns in
                    Mesh back = createPageMesh(target);
                    root.addChild(back);
                    Mesh front = createPageMesh(getSource());
                    root.addChild(front);
                    front.setTranslation(0, 0,
                            -3.79f);
                    back.setTranslation(0, 0,
                            -3.8f);

                    KeyframeSequence sequence = new KeyframeSequence(3, 4,
                            KeyframeSequence.SPLINE);
                    KeyframeSequence seq2 = new KeyframeSequence(3, 4,
                            KeyframeSequence.SPLINE);
                    sequence.setDuration(duration);
                    seq2.setDuration(duration);

                    int startAng = 45, midAng = 90, endAng = 150;
                    int m = 180;
                    if (reverse) {
                        startAng = -45;
                        midAng = -90;
                        endAng = -150;
                        m = -180;
                    }

                    sequence.setKeyframe(0, 0, rotationAboutY(0));
                    sequence.setKeyframe(1, duration / 4, rotationAboutY(startAng));
                    sequence.setKeyframe(2, duration / 2, rotationAboutY(midAng));

                    seq2.setKeyframe(0, 0, rotationAboutY(midAng));
                    seq2.setKeyframe(1, duration / 2, rotationAboutY(endAng));
                    seq2.setKeyframe(2, duration, rotationAboutY(m));

                    AnimationController controller = new AnimationController();
                    AnimationTrack track = new AnimationTrack(sequence,
                            AnimationTrack.ORIENTATION);
                    front.addAnimationTrack(track);
                    // Both tracks share one controller, so they run on the same clock.
                    track.setController(controller);

                    track = new AnimationTrack(seq2, AnimationTrack.ORIENTATION);
                    back.addAnimationTrack(track);
                    track.setController(controller);
                    break;
                }
                case MODE_FADE: {
                    // target page on top of source page
                    Mesh page1 = createPageMesh(target);
                    root.addChild(page1);
                    // The source page becomes the background image, and the target quad is
                    // animated over it.
                    addFade(page1, background);
                    break;
                }
                case MODE_FLIPBACK:
                case MODE_FLIP: {
                    // flipback rotates about the X axis, flip about the Y axis
                    boolean flipback = mode == MODE_FLIPBACK;
                    Mesh front;
                    // When the source is a dialog, the dialog itself is the moving quad and the
                    // target becomes the background; otherwise the target quad moves over the
                    // source. The later `source == getSource()` test therefore means the quad is
                    // turning in, else out.
                    if (source instanceof Dialog) {
                        front = createPageMesh(source);
                        source = target;
                    } else {
                        front = createPageMesh(target);
                    }
                    background.setImage(
                            renderPage(source));

                    int startAng = 90, endAng = 180, midAng = 135;
                    AnimationController controller = new AnimationController();
                    KeyframeSequence sequence;
                    Node animated;
                    if (flipback) {
                        sequence = new KeyframeSequence(5, 4,
                                KeyframeSequence.SPLINE);
                        sequence.setDuration(duration);

                        Group page12 = new Group();
                        root.addChild(page12);
                        page12.addChild(front);

                        // The group origin sits 0.8 from the quad's centre, so the X rotation
                        // pivots 0.2 inside its bottom edge, or top edge when reversed. The quad's
                        // centre stays at y 0, 4 units in front of the camera.
                        if (reverse) {
                            page12.translate(0, 0.8f, -4.0f);
                            front.translate(0, -0.8f, 0);
                        } else {
                            page12.translate(0, -0.8f, -4.0f);
                            front.translate(0, 0.8f, 0);
                        }

                        // Example at 500 ms: keys at 0, 125, 250, 375 and 500 ms. Turning in runs
                        // 90, 135, 180, 195, 180, a real 180° to 390°, overshooting the full turn
                        // by 30° before settling. Turning out plays the same keys backwards.
                        int increment = duration / 4;

                        if (source == getSource()) {
                            sequence.setKeyframe(0, 0,
                                    rotationAboutX(90));
                            sequence.setKeyframe(1, increment,
                                    rotationAboutX(135));
                            sequence.setKeyframe(2, increment * 2,
                                    rotationAboutX(180));
                            sequence.setKeyframe(3, increment * 3,
                                    rotationAboutX(195));
                            sequence.setKeyframe(4, duration,
                                    rotationAboutX(180));
                        } else {
                            sequence.setKeyframe(0, 0,
                                    rotationAboutX(180));
                            sequence.setKeyframe(1, increment,
                                    rotationAboutX(195));
                            sequence.setKeyframe(2, increment * 2,
                                    rotationAboutX(180));
                            sequence.setKeyframe(3, increment * 3,
                                    rotationAboutX(135));
                            sequence.setKeyframe(4, duration,
                                    rotationAboutX(90));
                        }
                        animated = page12;
                    } else {
                        if (reverse) {
                            startAng = -90;
                            endAng = -180;
                            midAng = -135;
                        }
                        front.setTranslation(0, 0,
                                -3.8f);
                        sequence = new KeyframeSequence(3, 4,
                                KeyframeSequence.SPLINE);
                        sequence.setDuration(duration);
                        root.addChild(front);

                        // Turning in goes from 90 to 180 through 135, a real half turn from facing
                        // away to facing the camera; turning out plays the same keys backwards.
                        // Reverse negates all three.
                        if (source == getSource()) {
                            sequence.setKeyframe(0, 0, rotationAboutY(startAng));
                            sequence.setKeyframe(1, duration / 2, rotationAboutY(midAng));
                            sequence.setKeyframe(2, duration, rotationAboutY(endAng));
                        } else {
                            sequence.setKeyframe(0, 0, rotationAboutY(endAng));
                            sequence.setKeyframe(1, duration / 2, rotationAboutY(midAng));
                            sequence.setKeyframe(2, duration, rotationAboutY(startAng));
                        }
                        animated = front;
                    }
                    AnimationTrack track = new AnimationTrack(sequence,
                            AnimationTrack.ORIENTATION);
                    animated.addAnimationTrack(track);
                    track.setController(controller);
                    break;
                }
                case MODE_TURN:
                    addTurn(root, createPageMesh(target), false);
                    break;
                case MODE_BOG:
                    addTurn(root, createPageMesh(target), true);
                    break;
                default:
                    throw new IllegalArgumentException("Bad 3D mode : " + mode);
            }
            // Poses every node at time zero before the first frame; startTime is then taken from
            // here.
            world.animate(0);
            startTime = System.currentTimeMillis();
        } catch (Throwable t) {
            t.printStackTrace();
            cleanup();
        }
    }

    private void addFade(Mesh page1, Background background) {
        KeyframeSequence sequence;

        // The outgoing page stays visible as the background while the target quad comes forward
        // over it.
        background.setImage(
                renderPage(getSource()));

        sequence = new KeyframeSequence(10, 3,
                KeyframeSequence.LINEAR);
        KeyframeSequence sequence2 = new KeyframeSequence(2, 1,
                KeyframeSequence.LINEAR);

        sequence2.setDuration(duration);
        sequence.setDuration(duration);
        sequence2.setKeyframe(0, 0, new float[]{0.1f});
        sequence2.setKeyframe(1, duration, new float[]{1.0f});

        // Example at 400 ms: keys every 40 ms from 0 to 360 ms, with z going -31, -28, … -4 in ten
        // linear steps. The quad then holds at -4. Meanwhile alpha rises linearly from 0.1 to 1.0
        // over the full 400 ms, on the same controller.
        int increment = duration / 10;
        int time = 0;
        float pos = -31;
        for (int i = 0; i < 10; ++i) {
            sequence.setKeyframe(i, time, new float[]{
                0, 0, pos
            });
            pos += 3;
            time += increment;
        }

        AnimationController controller = new AnimationController();
        AnimationTrack track = new AnimationTrack(sequence,
                AnimationTrack.TRANSLATION);
        page1.addAnimationTrack(track);
        track.setController(controller);

        track = new AnimationTrack(sequence2,
                AnimationTrack.ALPHA);
        page1.addAnimationTrack(track);
        track.setController(controller);
    }

    /**
     * Builds two faces of a cube with side 2, centred 4.7 in front of the camera. The source face
     * sits at local z +1, and the incoming page is turned a real 90° and placed on the side (x ±1)
     * or the bottom/top (y ∓1). The group's keyframe of ±45, doubled by the rotation helpers,
     * gives a real 90° turn that brings that face to the front.
     */
    private void addTurn(Group root, Mesh change, boolean bottomup) {
        Group page = new Group();
        root.addChild(page);
        Mesh front = createPageMesh(getSource());

        page.addChild(change);

        // set in proper place of group rotation
        page.addChild(front);
        front.setTranslation(0, 0, 1);

        // set group depth from camera for flip
        page.translate(0, 0, -4.70f);
        KeyframeSequence sequence;

        sequence = new KeyframeSequence(3, 4,
                KeyframeSequence.SPLINE);
        sequence.setDuration(duration);

        if (bottomup) {
            if (reverse) {
                change.setOrientation(270, 1.0f, 0.0f, 0.0f);
                change.setTranslation(0, 1, 0);
            } else {
                change.setOrientation(90, 1.0f, 0.0f, 0.0f);
                change.setTranslation(0, -1, 0);
            }
            sequence.setKeyframe(0, 0, rotationAboutX(0));
            if (reverse) {
                sequence.setKeyframe(1, duration / 2, rotationAboutX(20));
                sequence.setKeyframe(2, duration, rotationAboutX(45));
            } else {
                sequence.setKeyframe(1, duration / 2, rotationAboutX(-20));
                sequence.setKeyframe(2, duration, rotationAboutX(-45));
            }
        } else {
            if (reverse) {
                change.setOrientation(270, 0.0f, 1.0f, 0.0f);
                change.setTranslation(-1, 0, 0);
            } else {
                change.setOrientation(90, 0.0f, 1.0f, 0.0f);
                change.setTranslation(1, 0, 0);
            }
            // left to right rotation
            sequence.setKeyframe(0, 0, rotationAboutY(0));
            if (reverse) {
                sequence.setKeyframe(1, duration / 2, rotationAboutY(20));
                sequence.setKeyframe(2, duration, rotationAboutY(45));
            } else {
                sequence.setKeyframe(1, duration / 2, rotationAboutY(-20));
                sequence.setKeyframe(2, duration, rotationAboutY(-45));
            }
        }
        AnimationController controller = new AnimationController();
        AnimationTrack track = new AnimationTrack(sequence,
                AnimationTrack.ORIENTATION);
        page.addAnimationTrack(track);
        track.setController(controller);

    }

    /**
     * Builds an (x, y, z, w) quaternion from sin and cos of the full angle, not the half angle, so
     * it encodes a rotation of twice the argument. Example: 45 gives (0, 0.707, 0, 0.707), a 90°
     * turn about Y, and 90 gives (0, 1, 0, 0), a half turn.
     */
    private static float[] rotationAboutY(float angle) {
        float radians = (float) Math.toRadians(angle);
        float[] key = new float[]{
            0, (float) Math.sin(radians),
            0, (float) Math.cos(radians),};
        return key;
    }

    /**
     * Same doubling as rotationAboutY, about the X axis: 90 gives (1, 0, 0, 0), a half turn about
     * X.
     */
    private static float[] rotationAboutX(float angle) {
        float radians = (float) Math.toRadians(angle);
        float[] key = new float[]{
            (float) Math.sin(radians), 0,
            0, (float) Math.cos(radians),};
        return key;
    }

    /**
     * render a page or dialog into a texture image.
     * @param which the page/dialog to render
     * @return the rendered image, scaled to the texture size
     */
    private Image2D renderPage(Component which) {
        // Whenever the source or target is a dialog, the image size is the dialog's content width
        // by its content height plus title height, whichever component is drawn.
        int width = which.getWidth();
        int height = which.getHeight();
        Dialog current;
        current = null;
        if (getSource() instanceof Dialog) {
            current = (Dialog) getSource();
        	width = current.getContentPanel().getWidth();
        	height = current.getContentPanel().getHeight() + current.getTitleArea().getHeight();
        }
        else if (getTarget() instanceof Dialog) {
            current = (Dialog) getTarget();
        	width = current.getContentPanel().getWidth();
        	height = current.getContentPanel().getHeight() + current.getTitleArea().getHeight();
        }

        // Each side is capped at maxTextureSize, so with small textures and a 128 cap, a 240 × 320
        // page becomes at most a 128 × 128 texture.
        int pwidth = Math.min(VirtualKeyboard.nextPowerOfTwo(width + 1), maxTextureSize),
                pheight = Math.min(VirtualKeyboard.nextPowerOfTwo(height + 1), maxTextureSize);
        int w = width;
        int h = height;
        // perform setup on correct source page

        ImageBuffer buffer = ImageBuffer.create(w, h, 0xFFFFFFFF);
        Canvas canvas = buffer.getCanvas();
        
        if (which instanceof Dialog) {
            Component cp = current.getContentPanel();
            // Shifts drawing so the content panel's top lands at y = title height, which leaves
            // the top rows for the title area.
            canvas.translate(-cp.getX(), -cp.getY() + current.getTitleArea().getHeight());
            current.getContentPanel().paintComponent(canvas, true);
            current.getTitleArea().paintComponent(canvas, true);
        } else {
            if (current != null) {
                Component cp = current.getContentPanel();
                // The page under a dialog is drawn with the dialog's offset, so only the region
                // behind the dialog fills the buffer.
                canvas.translate(-cp.getX(), -cp.getY() + current.getTitleArea().getHeight());
            } else {
                canvas.translate(-which.getX(), -which.getY());
            }
            which.paint((Graphics) canvas);
        }

        // The page is drawn at full size, then scaled to the texture size before conversion to an
        // M3G image.
        buffer = buffer.scale(pwidth, pheight);
        return VirtualKeyboard.toImage2D(99, buffer);
    }

    private Mesh createPageMesh(Component source) {
        Image2D target = renderPage(source);
        Texture2D source2DTex = new Texture2D(target);
        source2DTex.setFiltering(Texture2D.FILTER_NEAREST,
                Texture2D.FILTER_NEAREST);
        source2DTex.setWrapping(Texture2D.WRAP_CLAMP,
                Texture2D.WRAP_CLAMP);
        // Nearest filtering and clamping keep the scaled page image unsmoothed, and replace mode
        // shows the texture colours directly.
        source2DTex.setBlending(Texture2D.FUNC_REPLACE);
        Texture2D page2DTexture = source2DTex;

        // Create the compositing and polygon modes.
        CompositingMode blendRGBA = new CompositingMode();
        // Alpha blending with depth testing lets a partly transparent quad show whatever lies
        // behind it.
        blendRGBA.setBlending(CompositingMode.ALPHA);
        blendRGBA.setAlphaWriteEnable(true);
        blendRGBA.setDepthTestEnable(true);

        Appearance appearance = new Appearance();

        // Create a polygon mode: enable perspective correction.
        PolygonMode polyMode = new PolygonMode();
        polyMode.setPerspectiveCorrectionEnable(true);
        appearance.setPolygonMode(polyMode);

        // Apply the compositing mode
        appearance.setCompositingMode(blendRGBA);
        appearance.setTexture(0, page2DTexture);

        // A 2 × 2 square in the XY plane centred on the local origin; the position scale of 1.0
        // keeps these short values as they are.
        short[] pageVertices = {
            -1, -1, 0,
            1, -1, 0,
            1, 1, 0,
            -1, 1, 0,
        };

        // The V coordinate is flipped so image row 0 maps to the quad's top edge at y = 1.
        short[] texVertices = {
            0, 1,
            1, 1,
            1, 0,
            0, 0,
        };

        // the position attribute 
        VertexArray positionArray = new VertexArray(pageVertices.length / 3, 3, 2);
        positionArray.set(0, pageVertices.length / 3, pageVertices);


        //the vertex texture vertices.
        VertexArray texArray = new VertexArray(texVertices.length / 2, 2, 2);
        texArray.set(0, texVertices.length / 2, texVertices);


        // Vertex Buffer Create initial data set
        VertexBuffer vbo = new VertexBuffer();
        vbo.setPositions(positionArray, 1.0f, null);
        vbo.setTexCoords(0, texArray, 1.0f, null);

        // Indexed Tri Strip array
        //add strip indices and lengths
        int[] stripIndices = {
            1, 2, 0, 3
        };
        int[] stripLengths = {
            4
        };
        // Strip Array Create initial data set
        TriangleStripArray stripArray = new TriangleStripArray(stripIndices, stripLengths);

        //construct the final mesh
        return new Mesh(vbo, stripArray, appearance);
    }

    /** {@inheritDoc} */
    public final void render(Graphics3D g) {
        // render the world
        g.render(world);
    }
}
