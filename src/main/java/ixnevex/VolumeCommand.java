/*
 * Builds and shows a volume dialog. The content panel is named "VolumeDialog" and sized to its
 * background image if one exists. It holds a label above a row made of an icon, a slider and a
 * second icon. The slider starts at the Server volume and is editable, and VolumeSliderListener is
 * attached to it. VolumeOkCommand is added as the only command and also set as the back command.
 * The Main argument is not used.
 */
package ixnevex;

import components.SimpleCommand;
import components.Slider;
import components.ThemedForm;
import unnamed.ActionEvent;
import unnamed.BorderLayout;
import unnamed.BoxLayout;
import unnamed.Container;
import unnamed.Device;
import unnamed.Dialog;
import unnamed.Image;
import unnamed.Label;
import unnamed.Dimension;
import unnamed.Server;

final class VolumeCommand extends SimpleCommand {
    VolumeCommand(Main main, String label) {
        super(label);
    }

    public final void execute(ActionEvent evt) {
        Dialog dialog = new Dialog();
        dialog.getContentPanel().setName("VolumeDialog");
        dialog.setLayout(new BorderLayout());
        Image image = dialog.getContentPanel().getStyle().getBackgroundImage();
        if (image != null) {
            dialog.getContentPanel().setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
        }
        Label label = new Label("m.Volume");
        label.setAlignment(4);
        int vol = Server.getInstance().getVolume();
        // A reading of -1 from Server is replaced by 100 before it seeds the slider.
        if (vol == -1) {
            vol = 100;
        }
        Slider slider = new Slider("VolumeSlider",
                "VolumeSliderFull");
        // The level is narrowed to a byte, so only values up to 127 carry over unchanged; 100
        // fits.
        slider.setLevel((byte) vol);
        slider.setEditable(true);
        slider.setFocusable(true);
        slider.addValueListener(new VolumeSliderListener(slider));
        final Container v = new Container(new BoxLayout(2));
        v.addComponent(label);
        final Container h = new Container(
                new BorderLayout());
        h.addComponent("West",
                new Label(ThemedForm.getImage("Sound-icon1.png")));
        h.addComponent("Center", slider);
        h.addComponent("East",
                new Label(ThemedForm.getImage("Sound-icon2.png")));
        h.setScrollable(false);
        v.addComponent(h);
        // Padding is cleared before the margin is computed, so the centring uses the panel height
        // without padding.
        dialog.getContentPanel().getStyle().setPadding(0, 0);
        // centre the volume label vertically within the dialog
        label.getStyle().setMargin(0, (dialog.getContentPanel().getHeight() / 2) - (v.getHeight() / 2));
        dialog.addComponent("Center", v);
        VolumeOkCommand okCmd = new VolumeOkCommand("m.OK", slider);
        dialog.addCommand(okCmd);
        // OK also serves as the back command, so leaving the dialog either way goes through
        // VolumeOkCommand.
        dialog.setBackCommand(okCmd);
        dialog.show("Center", true);
        // The current form is repainted after show returns.
        Device.getInstance().getCurrent().repaint();
    }
}
