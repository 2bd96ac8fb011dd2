/*
 * Renders a chat thread of Notes, choosing a left- or right-aligned row layout from each note's
 * employee id. Each row shows a formatted timestamp and the message text. A message is parsed as
 * HTML only when a regex finds something shaped like a tag in it; otherwise it is shown as plain
 * text.
 */
package com.welnelor.dbadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnelor.MarathonEnergy.R;
import com.welnelor.Model.Notes;
import com.welnelor.Utils.Utils;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {
    private ArrayList<Notes> notesArrayList;
    private Context context;
    final int VIEW_TYPE_LEFT=0;
    final int VIEW_TYPE_RIGHT=1;
    final int VIEW_TYPE_HEADER=2;
    /**
     * Matches one tag-like span from '<' to '>', allowing quoted attribute values to contain '>',
     * as in <a title="x>y">.
     */
    private static final String HTML_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";
    private Pattern pattern;
    public ChatMessageAdapter(ArrayList<Notes> notesArrayList, Context context) {
        pattern = Pattern.compile(HTML_PATTERN);
        this.notesArrayList=notesArrayList;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than VIEW_TYPE_RIGHT, VIEW_TYPE_HEADER included, gets the left layout.
        if(viewType != VIEW_TYPE_RIGHT){
                    View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_left,parent,false);
                    return new ViewHolder(rowView);
                }else {
                    View rowView= LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_right,parent,false);
                    return new ViewHolder(rowView);
                }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            Notes notes = notesArrayList.get(position);

            holder.tvTime.setText(Utils.setDateFormat(notes.getCreatedAt()));
            if(hasHTMLTags(notes.getMessage())){
                holder.tvMessage.setText(Html.fromHtml(notes.getMessage()));
            }else{
                holder.tvMessage.setText(notes.getMessage());
            }
            Log.e("chat_list"," : "+holder.tvMessage.getText().toString());
        }

    }


    /**
     * find() accepts a tag anywhere in the text: "hi <b>you</b>" matches, while "a < b" has no
     * closing '>' and stays plain text.
     */
    public boolean hasHTMLTags(String message) {
        return pattern.matcher(message).find();
    }


    @Override
    public int getItemCount() {
        return notesArrayList.size();
    }
    @Override
    public int getItemViewType(int position) {
        if(position==notesArrayList.size()){
            return VIEW_TYPE_HEADER;
        }else{
            // Notes with a positive employee id use the left layout; all others, such as id 0, use
            // the right one.
            return notesArrayList.get(position).getEmployeeId() > 0 ? VIEW_TYPE_LEFT : VIEW_TYPE_RIGHT;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvTime,tvMessage;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTime=(TextView)itemView.findViewById(R.id.tv_time);
            tvMessage=(TextView)itemView.findViewById(R.id.tv_query);
        }
    }

}
