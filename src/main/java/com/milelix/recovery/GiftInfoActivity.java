package com.milelix.recovery;

import androidx.appcompat.app.AppCompatActivity;

public class GiftInfoActivity extends AppCompatActivity {
}
