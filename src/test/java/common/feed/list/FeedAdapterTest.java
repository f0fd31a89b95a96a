package common.feed.list;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Rows go to the binder registered for the item's class, with that registration's view type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedAdapterTest {

    static class Title implements FeedListItem {
        final String text;

        Title(String text) {
            this.text = text;
        }
    }

    static class SubTitle extends Title {
        SubTitle(String text) {
            super(text);
        }
    }

    static class Footer implements FeedListItem {
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    static class TitleBinder implements ItemBinder<Holder, Title> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(Holder holder, Title item) {
            ((TextView) holder.itemView).setText(item.text);
        }
    }

    @Test
    public void bindsEachItemWithItsRegisteredBinder() {
        FeedAdapter adapter = new FeedAdapter();
        adapter.register(Title.class, new TitleBinder(), 7);
        adapter.register(Footer.class, new ItemBinder<Holder, Footer>() {
            @Override
            public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Holder(new View(parent.getContext()));
            }

            @Override
            public void onBindViewHolder(Holder holder, Footer item) {
            }
        }, 9);
        adapter.setItems(Arrays.asList(new Title("a"), new SubTitle("b"), new Footer()));

        assertEquals(3, adapter.getItemCount());
        assertEquals(7, adapter.getItemViewType(0));
        // A subclass without its own registration uses its superclass's binder.
        assertEquals(7, adapter.getItemViewType(1));
        assertEquals(9, adapter.getItemViewType(2));

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        assertEquals("b", ((TextView) holder.itemView).getText().toString());
    }
}
