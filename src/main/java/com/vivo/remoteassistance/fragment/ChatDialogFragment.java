/*
 * Shows a chat dialog over a list. The caller sets the list's adapter and the sending VncCanvas
 * before the view is created. onCreateView binds the list to that adapter and wires the send
 * button to VncCanvas.sendChat. scrollToLatest moves the list to its last row and is public, so
 * code outside the fragment can call it too.
 */
package com.vivo.remoteassistance.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.vivo.remoteassistance.R;
import com.vivo.remoteassistance.VncCanvas;

/**
 * Chat with the helpee: the messages both ways, and a field to send one.
 */
public class ChatDialogFragment extends DialogFragment {
    private ArrayAdapter<String> adapter;
    private VncCanvas vncCanvas;
    private ListView list;

    public void setAdapter(ArrayAdapter<String> adapter) {
        this.adapter = adapter;
    }

    public void setVncCanvas(VncCanvas vncCanvas) {
        this.vncCanvas = vncCanvas;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_dialog, container, false);
        list = (ListView) view.findViewById(R.id.chat_list);
        // The adapter is read here once, so setAdapter must run before the dialog is shown.
        list.setAdapter(adapter);
        final EditText input = (EditText) view.findViewById(R.id.chat_input);
        view.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Empty input sends nothing. After a send, the field is cleared and the list jumps
                // to its last row.
                if (text.length() > 0) {
                    vncCanvas.sendChat(text);
                    input.setText("");
                    scrollToLatest();
                }
            }
        });
        return view;
    }

    public void scrollToLatest() {
        // Before onCreateView, list is null and this does nothing.
        if (list != null) {
            // Selects the last row; for example, 6 messages select row 5.
            list.setSelection(adapter.getCount() - 1);
        }
    }
}
