/*
 * Feeds a RecyclerView with the puzzles of the collection currently selected in the GameClass
 * singleton. For collections that are not the player's own, it adds one trailing row that asks a
 * rating question. getItemCount decides whether that extra row exists, and getItemViewType marks
 * the position equal to the puzzle count as the question row. onCreateViewHolder and
 * onBindViewHolder then choose the layout and content from that type. Row taps and delete taps go
 * to a statically held listener, while the question row's buttons advance
 * preferences.ratingQuestions and rebind their own row. The data is read from the singleton on
 * every call, so the adapter keeps no copy of the list.
 */
package com.cyrolia.puzzlemanpronew.views.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrolia.puzzlemanpronew.R;
import com.cyrolia.puzzlemanpronew.main.GameClass;
import com.cyrolia.puzzlemanpronew.model.PuzzleHdr;
import com.cyrolia.puzzlemanpronew.utils.Listeners;

public class PuzzleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_QUESTION = 1;
    /**
     * Static, so the static ViewHolder class, which has no adapter reference, can reach it;
     * constructing another adapter replaces the listener used by every existing holder.
     */
    private static Listeners.OnSelectPuzzleListener listener;

    public PuzzleAdapter(Listeners.OnSelectPuzzleListener _listener){
        listener = _listener;
    }

    @Override
    public int getItemCount(){
        // The extra question row exists only while ratingQuestions is not 7 and the collection is
        // not the player's own; for example, 10 puzzles give 11 rows, and the last one is at
        // position 10.
        if(GameClass.getInstance().preferences.ratingQuestions != 7 && !GameClass.getInstance().llistaPuzzles.getSelectedCollection().isOwn()) {
            return GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size() + 1;
        }
        return GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The question row sits one past the last puzzle index; when getItemCount adds no extra
        // row, no position reaches this value, so every row is TYPE_NORMAL.
        if (position == GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size()) {
            return TYPE_QUESTION;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size()) { //Last item
            ViewHolderQuestions viewHolderQuestions = (ViewHolderQuestions) holder;

            int ratingQuestion = GameClass.getInstance().preferences.ratingQuestions;

            Context context = viewHolderQuestions.question.getContext();

            // The question text is looked up by resource name, so ratingQuestions 3 reads the
            // string RateQuestion_3; every state that can be reached needs a matching string
            // resource.
            String questionStringLabel = "RateQuestion_" + ratingQuestion;
            int questionStringId = context.getResources().getIdentifier(questionStringLabel, "string", context.getPackageName());
            String stringQuestion = context.getResources().getString(questionStringId);
            viewHolderQuestions.question.setText(stringQuestion);

            // Only states 0, 1 and 2 offer a choice; their labels come from RateButtonN_0 for yes
            // and RateButtonN_1 for no, with N the state.
            if(ratingQuestion == 0){
                String yesStringLabel = "RateButton0_0";
                int yesStringId = context.getResources().getIdentifier(yesStringLabel, "string", context.getPackageName());
                String yesStringText = context.getResources().getString(yesStringId);

                String noStringLabel = "RateButton0_1";
                int noStringId = context.getResources().getIdentifier(noStringLabel, "string", context.getPackageName());
                String noStringText = context.getResources().getString(noStringId);

                viewHolderQuestions.buttonYes.setText(yesStringText);
                viewHolderQuestions.buttonNo.setText(noStringText);
            }else if(ratingQuestion == 1){
                String yesStringLabel = "RateButton1_0";
                int yesStringId = context.getResources().getIdentifier(yesStringLabel, "string", context.getPackageName());
                String yesStringText = context.getResources().getString(yesStringId);

                String noStringLabel = "RateButton1_1";
                int noStringId = context.getResources().getIdentifier(noStringLabel, "string", context.getPackageName());
                String noStringText = context.getResources().getString(noStringId);

                viewHolderQuestions.buttonYes.setText(yesStringText);
                viewHolderQuestions.buttonNo.setText(noStringText);
            }else if(ratingQuestion == 2){
                String yesStringLabel = "RateButton2_0";
                int yesStringId = context.getResources().getIdentifier(yesStringLabel, "string", context.getPackageName());
                String yesStringText = context.getResources().getString(yesStringId);

                String noStringLabel = "RateButton2_1";
                int noStringId = context.getResources().getIdentifier(noStringLabel, "string", context.getPackageName());
                String noStringText = context.getResources().getString(noStringId);

                viewHolderQuestions.buttonYes.setText(yesStringText);
                viewHolderQuestions.buttonNo.setText(noStringText);
            }else{
                // Any other state shows just the question text, and both buttons are removed from
                // the layout.
                viewHolderQuestions.buttonYes.setVisibility(View.GONE);
                viewHolderQuestions.buttonNo.setVisibility(View.GONE);
            }


            //Camvi color de la fila
            if(GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.size() % 2 == 0) {
                // Parity is taken from the puzzle count because it equals this row's position, so
                // the stripes continue; for example, 4 puzzles put the question at position 4,
                // which gets the first color.
                viewHolderQuestions.mSuperView.setBackgroundColor(Color.rgb(255, 200, 189));
            }else{
                viewHolderQuestions.mSuperView.setBackgroundColor(Color.rgb(255, 213, 205));
            }

        } else { //No last item
            ViewHolder viewHolder = (ViewHolder) holder;

            Context context = viewHolder.mNameView.getContext();
            PuzzleHdr puzzle = GameClass.getInstance().llistaPuzzles.getSelectedCollection().puzzles.get(position);

            viewHolder.mNameView.setText(puzzle.name);
            // The author line joins the localized R.string.by text, a space and the author name.
            viewHolder.mAuthorView.setText(context.getResources().getString(R.string.by) + " " + puzzle.author);
            // A completion of 0 shows an empty label rather than 0%.
            if(puzzle.completatActual != 0) {
                viewHolder.mPercentText.setText(puzzle.completatActual + "%");
            }else{
                viewHolder.mPercentText.setText("");
            }

            if(!GameClass.getInstance().llistaPuzzles.getSelectedCollection().isOwn()) {
                // Built-in collections use a drawable named after the lowercased image file plus
                // _little, so imgFile Cat resolves the drawable cat_little; the delete button is
                // hidden but still takes its space.
                int drawableResourceId = context.getResources().getIdentifier( puzzle.imgFile.toLowerCase() + "_little", "drawable", context.getPackageName());
                viewHolder.mImageView.setImageResource(drawableResourceId);
                viewHolder.mDeleteButton.setVisibility(View.INVISIBLE);
            }else{
                // Own collections decode a JPEG from the app files directory under 000, such as
                // files/000/cat_little.jpg, and only these rows show the delete button.
                viewHolder.mImageView.setImageBitmap(BitmapFactory.decodeFile(context.getFilesDir() + "/000/" + puzzle.imgFile.toLowerCase() + "_little.jpg"));
                viewHolder.mDeleteButton.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Outline clipping exists from API 21 onward, so older devices draw the image
                // unclipped.
                viewHolder.mImageView.setClipToOutline(true);
            }

            //Camvi color de la fila
            if(position % 2 == 0) {
                viewHolder.mSuperView.setBackgroundColor(Color.rgb(255, 200, 189));
            }else{
                viewHolder.mSuperView.setBackgroundColor(Color.rgb(255, 213, 205));
            }

            //Camvi imatges estrella candau
            if(!puzzle.free && GameClass.getInstance().preferences.fullVersion == false){
                viewHolder.mStarView.setVisibility(View.GONE);
                viewHolder.mCandauView.setVisibility(View.VISIBLE);
            }else {
                if (puzzle.millorCompletat == 100) {
                    viewHolder.mStarView.setImageResource(R.drawable.estrella2);
                } else {
                    viewHolder.mStarView.setImageResource(R.drawable.estrella1);
                }
                viewHolder.mCandauView.setVisibility(View.GONE);
                viewHolder.mStarView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; TYPE_QUESTION inflates the question layout and
        // wraps it in ViewHolderQuestions.
        if (viewType == TYPE_NORMAL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_layout, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.puzzle_questions, parent, false);
            return new ViewHolderQuestions(view);
        }
    }

    /**
     * Caches one puzzle row's views once, so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View mSuperView;
        private final TextView mNameView;
        private final TextView mAuthorView;
        private final ImageView mImageView;
        private final ImageView mStarView;
        private final ImageView mCandauView;
        private final TextView mPercentText;
        private final ImageView mDeleteButton;

        private ViewHolder(View view) {
            super(view);

            mSuperView = view.findViewById(R.id.Superview);
            mNameView = view.findViewById(R.id.PuzzleNameLabel);
            mAuthorView = view.findViewById(R.id.AuthorLabel);
            mImageView = view.findViewById(R.id.PuzzleImage);
            mStarView = view.findViewById(R.id.StarImage);
            mCandauView = view.findViewById(R.id.CandauImage);
            mPercentText = view.findViewById(R.id.PercentLabel);
            mDeleteButton = view.findViewById(R.id.deleteButton);

            // The position is read at tap time rather than at bind time, so it reflects any moves
            // made since the row was bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onSelect(position);
                }
            });

            // Delete taps use the same position lookup and go to onDelete; the button is visible
            // only on own collections.
            mDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    listener.onDelete(position);
                }
            });
        }
    }

    /**
     * Non-static inner class, so its click handlers can call the adapter's notifyItemChanged.
     */
    private class ViewHolderQuestions extends RecyclerView.ViewHolder {
        private final View mSuperView;
        private final TextView question;
        private final Button buttonYes;
        private final Button buttonNo;

        private ViewHolderQuestions(View view) {
            super(view);
            mSuperView = view.findViewById(R.id.Superview);
            question = view.findViewById(R.id.QuestionLabel);

            buttonYes = view.findViewById(R.id.YesButton);
            buttonNo = view.findViewById(R.id.NoButton);

            // Yes moves the rating state from 0 to 1, from 1 to 3 with onRate, and from 2 to 5
            // with onMessage; any other state is left unchanged.
            buttonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int ratingQuestions = GameClass.getInstance().preferences.ratingQuestions;
                    if(ratingQuestions == 0){
                        GameClass.getInstance().preferences.ratingQuestions = 1;
                    }else if(ratingQuestions == 1){
                        GameClass.getInstance().preferences.ratingQuestions = 3;
                        listener.onRate();
                    }else if(ratingQuestions == 2){
                        GameClass.getInstance().preferences.ratingQuestions = 5;
                        listener.onMessage();
                    }
                    // Rebinding shows the question for the new state; for states other than 0 to
                    // 2, this hides both buttons.
                    notifyItemChanged(getAdapterPosition());
                }
            });
            // No moves the state from 0 to 2, from 1 to 4 and from 2 to 6, without calling the
            // listener.
            buttonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int ratingQuestions = GameClass.getInstance().preferences.ratingQuestions;
                    if(ratingQuestions == 0){
                        GameClass.getInstance().preferences.ratingQuestions = 2;
                    }else if(ratingQuestions == 1){
                        GameClass.getInstance().preferences.ratingQuestions = 4;

                    }else if(ratingQuestions == 2){
                        GameClass.getInstance().preferences.ratingQuestions = 6;

                    }
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
