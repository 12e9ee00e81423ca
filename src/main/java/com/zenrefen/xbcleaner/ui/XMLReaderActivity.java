/*
 * Formats the XML string passed in the intent extra "xml" with an identity Transformer and shows
 * it in the layout's text view. Transform failures are only logged, and the view keeps its default
 * text.
 */
package com.zenrefen.xbcleaner.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenrefen.xbcleaner.R;

import androidx.appcompat.app.AppCompatActivity;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class XMLReaderActivity extends AppCompatActivity {

    public void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_xml_reader);

        String xml = getIntent().getStringExtra("xml");

        // 将字符串转换为输入源
        try {
            StreamSource source =
                    new StreamSource(new StringReader(xml));
            StreamResult result =
                    new StreamResult(new StringWriter());

            // 创建转换器
            Transformer transformer =
                    TransformerFactory.newInstance().newTransformer();

            // 设置缩进
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Asks for nine spaces per nesting level, the same depth the JSON reader uses; INDENT
            // alone leaves the amount to the implementation.
            transformer.setOutputProperty(
                    "{http://xml.apache.org/xslt}indent-amount", "9");

            // 转换XML内容
            transformer.transform(source , result);

            // The first '>' in the output closes the XML declaration when the transformer emits
            // one. The line break added after it puts the root element on its own line.
            String formatXmlStr = result.getWriter().toString().replaceFirst(">", ">\n");

            TextView textView = findViewById(R.id.text_view);
            textView.setText(formatXmlStr);
        } catch (TransformerException err) {
            // Only TransformerException is caught here, and the log line does not include the
            // exception or its message.
            Log.e("TAG", "Invalid xml");
        }


    }
}
