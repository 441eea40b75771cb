// Build step, run by the pom: writes the blank placeholder list icon (/icon.png) into the classes,
// so that the repository holds no binary file.
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class BlankIcon {
    public static void main(String[] args) throws Exception {
        File icon = new File(args[0]);
        // getParentFile is null if args[0] has no folder part; mkdirs creates missing output
        // folders.
        icon.getParentFile().mkdirs();
        // A new ARGB image is all transparent pixels.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", icon);
    }
}
