package com.beldanex.fans.basic.player.pag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.beldanex.fans.biz.aigc.meta.PagTemplate;

import java.util.ArrayList;
import java.util.List;

import media.MediaSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagPlayerImplTest {

    /**
     * A source carrying a PAG template is announced as started; the PAG renderer is not here,
     * so no composition is built, nothing plays and pause has nothing to pause.
     */
    @Test
    public void templateStartsButWithoutARendererNothingPlays() {
        PagPlayerImpl player = new PagPlayerImpl(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        player.setListener(event -> events.add(event.type));
        PagTemplate template = new PagTemplate();
        template.setUrl("/sdcard/template.pag");
        MediaSource source = MediaSource.fromPath("/sdcard/template.pag", true);
        source.setPagTemplate(template);

        player.playTemplate(source);
        player.pause();

        assertEquals(List.of("beebus://playerinfo/play_start"), events);
        assertFalse(player.isPlaying());
        assertSame(source, player.getPagItem());
    }
}
