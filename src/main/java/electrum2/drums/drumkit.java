/*
 * Activity that lets the user pick one of six drum kits from a spinner and returns the choice to
 * its caller. On OK it gives back the chosen list position as a decimal string under the "drumkit"
 * extra, with RESULT_OK.
 */
package electrum2.drums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

public class drumkit extends Activity {

    Spinner drumkitspin;
    Button okbutton;

    private View.OnClickListener btnOkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            // The position follows the order of the array below, so "909 Kit" gives 2, sent as
            // "2".
            int selectedkit = drumkitspin.getSelectedItemPosition () ;
            Integer tempint = new Integer(selectedkit);
            String tempstr = new String(tempint.toString());
            i.putExtra("drumkit", tempstr);
            setResult(RESULT_OK, i);
            drumkit.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drumkit);
        drumkitspin = (Spinner) findViewById(R.id.drumkitsetting);

        // Caller code reading the "drumkit" extra depends on this order; reordering or inserting
        // names changes which kit each index means.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.file3_row, new String[] { "808 Kit", "Rock Kit", "909 Kit", "Orchestral Kit", "HipHop", "Human BeatBox" });

        drumkitspin.setAdapter(spinnerArrayAdapter );

        okbutton = (Button)findViewById(R.id.drumkitokbutton);
        okbutton.setOnClickListener(btnOkClick);

    }


}
