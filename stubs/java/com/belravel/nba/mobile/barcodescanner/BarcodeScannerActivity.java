// Stand-in for the camera barcode scanner, which can't be had here: a plain screen where the
// code is typed. "Done" hands it back as the scanner does, in the "Barcode" extra with
// RESULT_CANCELED; back returns RESULT_CANCELED with no code.
package com.belravel.nba.mobile.barcodescanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belravel.nfl.eagles.R;

public class BarcodeScannerActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_scanner);
        findViewById(R.id.barcode_scanner_done).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String code = ((EditText) findViewById(R.id.barcode_scanner_input)).getText().toString();
                setResult(RESULT_CANCELED, new Intent().putExtra("Barcode", code));
                finish();
            }
        });
    }
}
