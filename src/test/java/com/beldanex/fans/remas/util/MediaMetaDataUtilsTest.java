/*
 * Writes a 4×4 JPEG with ImageIO and tags it through writeImageXmp. It reads the XMP back with
 * Commons Imaging and parses it with a namespace-aware DOM parser to get the SRC attribute on
 * rdf:Description. It then builds a minimal ISO media file holding only an ftyp box and runs
 * bindContentId on it. Reopening the file with mp4parser must show a UserBox whose data holds the
 * content id.
 */
package com.beldanex.fans.remas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.UserBox;

import org.apache.commons.imaging.Imaging;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The XMP tag writer embeds a tag into a JPEG (a well-formed XMP packet the image readers
 * find) and, as a saved AIGC video's content id (ImageKtUtils.bindContentId, which the saveVideo
 * and uploadPagVideo handlers call), into an ISO media file as a UUID box.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaMetaDataUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTagIntoJpegAndVideo() throws Exception {
        File jpeg = tmp.newFile("a.jpg");
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // The value "a&b" checks that an ampersand survives: the parser reads back the raw value
        // only if the writer escaped it in the XML.
        MediaMetaDataUtils.writeImageXmp(jpeg.getPath(), "src", "a&b");

        String xmp = Imaging.getXmpXml(jpeg);
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getAttributeNS to match
        // elements and attributes by namespace URI.
        f.setNamespaceAware(true);
        Element description = (Element) f.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xmp.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagNameNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "Description").item(0);
        assertEquals("a&b", description.getAttributeNS("http://vendor.example/SRC/1.0/", "SRC"));
        // No .tmp file may be left beside the JPEG once writeImageXmp returns.
        assertFalse(new File(jpeg.getPath() + ".tmp").exists());

        File video = tmp.newFile("a.mp4");
        // An empty in-memory source gives an IsoFile with no boxes. Adding an ftyp box makes the
        // smallest file the parser will read back.
        IsoFile iso = new IsoFile(new com.googlecode.mp4parser.MemoryDataSourceImpl(new byte[0]));
        iso.addBox(new FileTypeBox("isom", 0, Collections.singletonList("isom")));
        try (FileOutputStream out = new FileOutputStream(video)) {
            // getBox writes the box tree out through the file's channel.
            iso.getBox(out.getChannel());
        }
        ImageKtUtils.bindContentId(video.getPath(), "v1");

        IsoFile back = new IsoFile(video.getPath());
        // The first UserBox in the rewritten file must carry the content id in the CONTENTID form.
        UserBox box = back.getBoxes(UserBox.class).get(0);
        assertTrue(new String(box.getData(), StandardCharsets.UTF_8).contains("CONTENTID:CONTENTID=\"v1\""));
        back.close();
    }
}
