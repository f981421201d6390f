/*
 * Builds the look and feel from two resource files: a bundled fallback that supplies defaults and
 * a theme, read from storage when a theme name is set, that supplies overrides. Both files and
 * each image fetched by id are held through weak references and loaded again once collected.
 * applyTheme installs defaults and overrides, touch sizing, wallpaper and transitions, then loads
 * the scrollbar and control images that paintScrollBar and getScrollBarWidth use whenever a track
 * image exists.
 */
package components;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import unnamed.LookAndFeel;
import unnamed.Canvas;
import unnamed.Component;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.Form;
import unnamed.Image;
import unnamed.Localizer;
import unnamed.MediaPanel;
import unnamed.ResourceFile;
import unnamed.Screen;
import unnamed.Storage;
import unnamed.Style;
import unnamed.Transition;
import unnamed.Transitions;
import unnamed.Util;

/**
 * The application's look and feel, a shared singleton: it applies the theme, caches theme images
 * weakly, and paints a scrollbar from the scroll images when the theme supplies them.
 */
public final class ThemedForm extends LookAndFeel {

    /**
     * Filled by loadImages. Each is null when neither resource file has the image, and a non-null
     * scrollTrack alone switches on the themed scrollbar.
     */
    private Image scrollTrack;
    private Image scrollBottom;
    private Image scrollThumb;
    private Image scrollThumbBottom;
    private Image scrollThumbTop;
    private Image scrollTop;
    /**
     * Weak handles to the theme and fallback files. A null field or a cleared reference makes the
     * next lookup load the file again.
     */
    private static WeakReference themeResourcesRef;
    private static WeakReference resourcesFileRef;
    /**
     * Maps each image id to a WeakReference of its image so cached images can still be reclaimed.
     * applyTheme clears it so that ids resolve against the new theme.
     */
    private static Hashtable imageCache = new Hashtable();
    private static final ThemedForm instance = new ThemedForm();

    /**
     * Returns the bundled resource file, reusing the weakly held copy while it survives. On
     * IOException it prints the error, shows an error dialog and returns null.
     */
    private static ResourceFile loadFallbackResources()
    {
        ResourceFile fallbackResources = null;
        try
        {
            if (resourcesFileRef == null)
            {
                fallbackResources = Application.instance.getResourcesFile();
                resourcesFileRef = new WeakReference(fallbackResources);
            } 
            else
            {
                fallbackResources = (ResourceFile)resourcesFileRef.get();
                if (fallbackResources == null)
                {
                    fallbackResources = Application.instance.getResourcesFile();
                    resourcesFileRef = new WeakReference(fallbackResources);
                }
            }
        }
        catch (IOException ex)
        {
            System.out.println("Exception in resource fallback: "+ex);
            Dialog.show("Internal Error", "Error in loading resources: "+ex, "m.OK", null);
        }
        return fallbackResources;
    }
    
    /**
     * The "menu_transitions" feature switches only the forward and back transitions to none; the
     * alternate ones are always installed as configured. "transitions" governs the scroll
     * transition and "smooth_scroll" the smooth scrolling flag.
     */
    final void applyTransitions()
    {
        Transition forward = AppSettings.getInstance().getTransition(true);
        Transition backward = AppSettings.getInstance().getTransition(false);
        Form cf = Device.getInstance().getCurrent();
        
        Transition alternateForward = AppSettings.getInstance().getAltTransition(true);
        Transition alternateBackward = AppSettings.getInstance().getAltTransition(false);
        
        if (!isFeatureEnabled("menu_transitions"))
        {
            forward = Transitions.none();
            backward = Transitions.none();
        }
        
        setForwardTransition(forward);
        setBackTransition(backward);
        setForwardAltTransition(alternateForward);
        setBackAltTransition(alternateBackward);
        
        Transition scrollTransition = AppSettings.getInstance().getScrollTransition();
        if (!isFeatureEnabled("transitions"))
        {
            scrollTransition = Transitions.none();
        } 
        setTransition(scrollTransition);
        setSmoothScroll(isFeatureEnabled("smooth_scroll"));
        // The form already on screen is updated directly, since it keeps the transitions it was
        // built with.
        if (cf != null)
        {
            cf.setTransitions(forward, backward);
            cf.setTransition(scrollTransition);
        }        
    }

    /**
     * A feature is on when its property is missing, empty, "1" or "true"; any other value, such as
     * "0" or "false", turns it off.
     */
    private static boolean isFeatureEnabled(String feature)
    {
        String prop = Application.getProperty(feature);
        if (prop != null && prop.length() != 0 && !prop.equals("1") && !prop.equals("true"))
        {
            return false;
        }
        return true;
    }
    
    /**
     * Transitions are off while the menu renderer and its focus component are created and named,
     * and are switched on again afterwards. Touch devices also put dialogs into touch mode.
     */
    public ThemedForm()
    {
        Transitions.setEnabled(false);
        CommandRenderer renderer = new CommandRenderer(this);
        this.setMenuRenderer(renderer);
        renderer.setName("Command");
        
        Component cf = renderer.getFocusComponent((MediaPanel) null);
        cf.setName("CommandFocus");
        setBackgroundColor(0x707070);
        Transitions.setEnabled(true);
        if (Device.getInstance().isTouch())
        {
            Dialog.setTouchMode(true);
        }
    }

    public final void onCommandAttached(Component c)
    {
        if (c instanceof MediaPanel)
        {
            MediaPanel mp = (MediaPanel) c;
            mp.setListener(new SelectionScrollHandler(this, mp));
        }
    }

    /**
     * Opens the stored entry "theme-" plus the configured name, or the bundled default when no
     * name is set. Any Throwable while reading the stored theme is printed, the stream is closed
     * and the bundled default is loaded instead.
     */
    private static ResourceFile loadThemeResources() throws IOException
    {
        ResourceFile rf = null;
        String themeName = AppSettings.getInstance().getThemeName();
        InputStream input = null;
        try 
        {
            if (themeName != null)
            {
                input = Storage.getInstance().openInputStream("theme-" + themeName);
                rf = ResourceFile.open(input);
                // A failure jumps to the catch block, which closes the stream too.
                input.close();
            }
            else
            {
                rf = ResourceFile.load("/pelephone_default.res");
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            Util.close(input);
            rf = ResourceFile.load("/pelephone_default.res");
        }
        return rf;
    }

    /**
     * Returns the theme file through its weak cache. An IOException, which comes from loading the
     * bundled default, is printed and reported in a dialog, and null is returned.
     */
    private static ResourceFile getThemeResources()
    {
        try
        {
            ResourceFile rf = null;
            if (themeResourcesRef == null)
            {
                rf = loadThemeResources();
                themeResourcesRef = new WeakReference(rf);
            } 
            else
            {
                rf = (ResourceFile) themeResourcesRef.get();
                if (rf == null)
                {
                    rf = loadThemeResources();
                    themeResourcesRef = new WeakReference(rf);
                }
            }
            return rf;
        } 
        catch (IOException e)
        {
            e.printStackTrace();
            Dialog.show("Resource Error", "Fatal error while loading resource! " + e, "m.OK", null);
            return null;
        }
    }

    public static ThemedForm getInstance()
    {
        return instance;
    }
    
    /**
     * Drops the theme reference so that applyTheme reads the theme file again, then refreshes and
     * repaints the current form, which must exist at this point.
     */
    public final void reloadTheme()
    {
        themeResourcesRef = null;
        applyTheme();
        Form cf = Device.getInstance().getCurrent();
        cf.refresh();
        cf.repaint();
    }
    
    /**
     * The first table of the fallback file becomes the Localizer defaults. The first table of the
     * theme file becomes the overrides, which this method extends before installing them.
     */
    private void applyTheme()
    {   
        if (imageCache != null)
        {
            imageCache.clear();
        }
        
        ResourceFile fallbackResources = loadFallbackResources();
        String tableName = fallbackResources.getTableNames()[0];
        Hashtable resTable = fallbackResources.getTable(tableName);
        Localizer.getInstance().setDefaults(resTable);
        
        ResourceFile rf = getThemeResources();
        tableName = rf.getTableNames()[0];
        Hashtable overrideTable = rf.getTable(tableName);
        
        boolean touch = Device.getInstance().isTouch();
        // Padding depends on screen size, and both sides must fit a limit. A 360x640 screen fails
        // the 400 test but passes the 750 test and gets 6-pixel padding; a 480x800 screen gets the
        // largest set.
        if (touch)
        {
            int screenWidth = Device.getInstance().getWidth();
            int screenHeight = Device.getInstance().getHeight();
            if (screenWidth <= 400 && screenHeight <= 400)
            {
                overrideTable.put("padding", "4,4,4,4");
                overrideTable.put("SoftButton.padding", "6,6,6,6");
                overrideTable.put("ListRenderer.padding", "4,4,10,10");
                overrideTable.put("ListRenderer.sel#padding", "4,4,10,10");
            }
            else if (screenWidth <= 750 && screenHeight <= 750)
            {                
                overrideTable.put("padding", "6,6,6,6");
                overrideTable.put("SoftButton.padding", "8,8,8,8");
                overrideTable.put("ListRenderer.padding", "7,7,10,10");
                overrideTable.put("ListRenderer.sel#padding", "7,7,10,10");
            }
            else
            {                
                overrideTable.put("padding", "8,8,8,8");
                overrideTable.put("SoftButton.padding", "8,8,8,8");
                overrideTable.put("ListRenderer.padding", "13,13,7,7");
                overrideTable.put("ListRenderer.sel#padding", "13,13,7,7");
            }
            // When set, the "tactile" property is parsed as an integer and replaces the built-in
            // feedback value. A non-numeric value makes parseInt throw NumberFormatException.
            String prop = Application.getProperty("tactile");
            if (prop != null && prop.length() > 0)
            {
                setTactileFeedback(Integer.parseInt(prop));                
            }
            else
            {
                if (Application.IS_SAMSUNG)
                {
                    setTactileFeedback(15);
                }
                else
                {
                    setTactileFeedback(100);
                }
            }
            setTactileEnabled(true);
        }
        
        // The saved wallpaper is decoded and put into the overrides as the form background before
        // they are installed. Any failure goes to Application.handleException, and the theme is
        // then applied without it.
        if (AppSettings.getInstance().getWallpaperBytes() != null)
        {
            try
            {
                byte[] wallpaperData = AppSettings.getInstance().getWallpaperBytes();
                Image wallpaper = Image.decode(wallpaperData, 0, wallpaperData.length);
                if (wallpaper != null)
                {
                    wallpaper.resize(Device.getInstance().getHeight(), Device.getInstance().getWidth());
                    overrideTable.put("Form.bgImage", wallpaper);
                    overrideTable.put("Form.bgType", new Byte((byte) 1));
                }
            }
            catch (Throwable e)
            {
                Application.handleException(e, "Error while trying to set wallpaper!");
            }
        }
        
        Localizer.getInstance().setOverrides(overrideTable);
        setForwardTransition(AppSettings.getInstance().getTransition(true));
        setBackTransition(AppSettings.getInstance().getTransition(false));
        
        Screen s = new Screen(false);
        s.getPadding().setPadding(0, 0, 0, 0);
        Dialog.setLayoutPosition("North");
        
        applyTransitions();

        Localizer.getInstance().setLookAndFeel(this);
        
        if (touch)
        {
            Localizer.getInstance().replaceStyle("Menu", Localizer.getInstance().getComponentStyle("TouchMenu"));
            Style vs = Localizer.getInstance().getComponentStyle("VolumeSlider");
            Style lvs = Localizer.getInstance().getComponentStyle("VolumeSliderFull");
            // For a volume slider style of type 4, both background images are scaled to three
            // times their height at the same width, and the styles are stored back.
            if (vs.getType() == 4)
            {
                Image slbImage = vs.getBackgroundImage();
                vs.setBackground(slbImage.scale(slbImage.getWidth(), slbImage.getHeight() * 3));
                slbImage = lvs.getBackgroundImage();
                lvs.setBackground(slbImage.scale(slbImage.getWidth(), slbImage.getHeight() * 3));
                Localizer.getInstance().replaceStyle("VolumeSlider", vs);
                Localizer.getInstance().replaceStyle("VolumeSliderFull", lvs);
            }
        }

        // Runs after the overrides and the Localizer are set, so the scrollbar and control images
        // come from the current theme.
        loadImages();
        
        ((Component)getMenuRenderer()).refresh();
        getMenuRenderer().getFocusComponent(null).refresh();
    }
    
    /**
     * The two tab images are fetched only to place them in imageCache; the results are not kept.
     */
    public final void loadImages()
    {
        scrollTrack = getImage("scroll.png");
        scrollBottom = getImage("scroll_bottom.png");
        scrollThumb = getImage("scroll_thumb.png");
        scrollThumbBottom = getImage("scroll_thumb_bottom.png");
        scrollThumbTop = getImage("scroll_thumb_top.png");
        scrollTop = getImage("scroll_top.png");
        
        // load tabs
        getImage("selected_tab.png");
        getImage("unselected_tab.png");
        
        setCheckboxImages(getImage("checked.png"), getImage("unchecked.png"));
        setRadioImages(getImage("Radiobutton2.png"), getImage("Radiobutton1.png"));
    }
    
    /**
     * Unlike reloadTheme, this keeps the cached theme file and does not refresh the current form.
     */
    public static void reapplyTheme()
    {
        instance.applyTheme();
    }

    /**
     * Looks in the theme file first and uses the bundled file when the theme is unavailable or
     * lacks the id. Returns null when neither file has it.
     */
    private static Image loadImageFromResources(String resId)
    {
        ResourceFile rf = getThemeResources();
        Image img = null;
        if (rf != null)
        {
            img = rf.getImage(resId);
        }
        if (img == null)
        {
            rf = loadFallbackResources();
            img = rf.getImage(resId);
        }
        return img;
    }

    /**
     * Returns null for a null or empty id. A missing image is cached as a reference to null, so
     * ref.get() returns null and later calls search the resources again.
     */
    public static Image getImage(String resId)
    {
        if (resId == null || resId.length() == 0)
        {
            return null;
        }
        WeakReference ref = (WeakReference) imageCache.get(resId);
        if (ref == null)
        {
            Image img = loadImageFromResources(resId);
            imageCache.put(resId, new WeakReference(img));
            return img;
        } 
        else
        {
            Image img = (Image) ref.get();
            if (img == null)
            {
                img = loadImageFromResources(resId);
                imageCache.put(resId, new WeakReference(img));
            }
            return img;
        }
    }
    
     /**
      * The themed bar is as wide as the track image; without one, the base look and feel decides
      * the width.
      */
     public final int getScrollBarWidth()
     {
         if (scrollTrack != null)
         {
             return scrollTrack.getWidth();
         } 
         else
         {
             return super.getScrollBarWidth();
         }
     }

     /**
      * cp is the scroll position and vp the visible part, both as fractions of the content. Draws
      * a tiled track with optional end caps, then a thumb made of two caps with tiles between
      * them, and restores the clip saved on entry.
      */
     public final void paintScrollBar(Canvas cv, Component cnt, float cp, float vp)
     {
         if (scrollTrack != null)
         {
             int x = cnt.getX();
             if (!isRightToLeft())
             {
                 x += cnt.getWidth() - getScrollBarWidth();
             }
             int y = cnt.getY();
             int height = cnt.getHeight();
             int width = getScrollBarWidth();
             
             int cx = cv.getClipX();
             int cy = cv.getClipY();
             int cw = cv.getClipWidth();
             int ch = cv.getClipHeight();
             
             cv.fillRect(x, y, width, height);

             // Paint the background            
             cv.clipRect(x, y, width, height);
             // Track tiles repeat down the bar. The last tile may run past the bottom, where the
             // clip set above cuts it off.
             int currentY = y;
             while (currentY < y + height)
             {
                 cv.drawImage(scrollTrack, x, currentY);
                 currentY += scrollTrack.getHeight();
             }

             // Paint the bottom and the top
             if (scrollTop != null)
             {
                 cv.drawImage(scrollTop, x, y);
             }
             if (scrollBottom != null)
             {
                 cv.drawImage(scrollBottom, x, y + height - scrollBottom.getHeight());
             }

             // Paint the thumb
             int thumbHeight = (int) (height * vp);
             // The thumb is never shorter than its two caps together. On a 200-pixel bar with vp
             // 0.05 it would be 10 pixels; with 6-pixel caps it is raised to 12.
             if (thumbHeight < scrollThumbBottom.getHeight() + scrollThumbTop.getHeight())
             {
                 thumbHeight = scrollThumbBottom.getHeight() + scrollThumbTop.getHeight();
             }
             // The thumb top is offset by the same fraction of the bar: cp 0.5 on a 200-pixel bar
             // places it 100 pixels below y.
             int thumbScrollYPos = (int) (height * cp);
             currentY = y + thumbScrollYPos;
             cv.drawImage(scrollThumbTop, x, currentY);
             cv.drawImage(scrollThumbBottom, x, currentY + thumbHeight - scrollThumbBottom.getHeight());
             cv.fillRect(x, currentY + scrollThumbTop.getHeight(), width, thumbHeight - scrollThumbTop.getHeight() - scrollThumbBottom.getHeight());
             // The repeated thumb tiles fill the part between the two caps, clipped to it.
             cv.clipRect(x, currentY + scrollThumbTop.getHeight(), width, thumbHeight - scrollThumbTop.getHeight() - scrollThumbBottom.getHeight());
             // Tiling starts at the thumb top and runs to its bottom; only the part inside the
             // clip between the caps shows.
             while (currentY < y + thumbScrollYPos + thumbHeight)
             {
                 cv.drawImage(scrollThumb, x, currentY);
                 currentY += scrollThumb.getHeight();
             }
             cv.setClip(cx, cy, cw, ch);
         } 
         else
         {
             super.paintScrollBar(cv, cnt, cp, vp);
         }
     }
}
